package name.cyvoria.appdialer.extension.internal_fblike

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast

import name.cyvoria.appdialer.pro.R

class FBLikeActivity : Activity() {

  private val pageId = "FACEBOOK_PAGE_ID"

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    try {
      startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/$pageId")))
    } catch (e: Exception) {
      Toast.makeText(this, R.string.no_facebook_app_installed, Toast.LENGTH_SHORT).show()
    }
    // Runs on both paths, so this activity never stays on screen.
    finish()
  }

}
