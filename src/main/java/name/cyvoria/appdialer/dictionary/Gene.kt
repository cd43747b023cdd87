package name.cyvoria.appdialer.dictionary

/**
 * One text a seed can be found by, with its weight (100 for the full name, less for parts).
 */
class Gene(@JvmField val text: String, @JvmField val score: Int) {
    /**
     * The text as it stands in the label; highlighting looks it up there. A pinyin gene keeps the
     * source of the gene it was made from.
     */
    @JvmField var source: String = text
}
