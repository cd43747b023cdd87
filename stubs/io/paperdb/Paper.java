// Stand-in for the Paper library (io.paperdb), which no registry here serves: a small key-value
// store that keeps one Kryo-serialized file per key under the app's files folder.
package io.paperdb;

import android.content.Context;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.serializers.CollectionSerializer;
import com.esotericsoftware.kryo.util.DefaultInstantiatorStrategy;

import org.objenesis.strategy.StdInstantiatorStrategy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;

public class Paper {

    private static final String FOLDER = "io.paperdb";
    private static final String SUFFIX = ".pt";

    private static File dir;

    public static synchronized void init(Context context) {
        dir = new File(context.getFilesDir(), FOLDER);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalStateException("Cannot create " + dir);
        }
    }

    public static synchronized void put(String key, Object value) {
        File file = fileFor(key);
        File tmp = new File(dir, key + SUFFIX + ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            Output output = new Output(out);
            newKryo().writeClassAndObject(output, value);
            output.flush();
            out.getFD().sync();
        } catch (IOException e) {
            tmp.delete();
            throw new RuntimeException("Cannot write key " + key, e);
        }
        if (!tmp.renameTo(file)) {
            // Some file systems do not replace on rename.
            file.delete();
            if (!tmp.renameTo(file)) {
                tmp.delete();
                throw new RuntimeException("Cannot write key " + key);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T get(String key, T defaultValue) {
        File file = fileFor(key);
        if (!file.isFile()) {
            return defaultValue;
        }
        try (InputStream in = new FileInputStream(file)) {
            Input input = new Input(in);
            return (T) newKryo().readClassAndObject(input);
        } catch (IOException | RuntimeException e) {
            // A file that cannot be read is treated as missing.
            return defaultValue;
        }
    }

    public static synchronized void delete(String key) {
        fileFor(key).delete();
    }

    private static File fileFor(String key) {
        if (dir == null) {
            throw new IllegalStateException("Paper.init was not called");
        }
        return new File(dir, key + SUFFIX);
    }

    // Kryo is not thread-safe, so each call gets its own.
    private static Kryo newKryo() {
        Kryo kryo = new Kryo();
        kryo.setRegistrationRequired(false);
        kryo.setReferences(true);
        kryo.setInstantiatorStrategy(new DefaultInstantiatorStrategy(new StdInstantiatorStrategy()));
        // Loads the app's classes through the loader that loaded them, as in tests.
        kryo.setClassLoader(Paper.class.getClassLoader());
        // A sublist (List.subList) has no constructor Kryo can use: it is read back as an ArrayList.
        kryo.addDefaultSerializer(new ArrayList<>().subList(0, 0).getClass(), new CollectionSerializer<Collection>() {
            @Override
            protected Collection create(Kryo kryo, Input input, Class<? extends Collection> type, int size) {
                return new ArrayList(size);
            }
        });
        return kryo;
    }
}
