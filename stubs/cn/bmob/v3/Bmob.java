// Stand-in for the Bmob SDK, whose cloud can't be reached from here: initialize opens the tables
// the stand-in keeps, one JSON file a table under the app's files folder, as the server would.
package cn.bmob.v3;

import android.content.Context;

import java.io.File;

public class Bmob {
    static File tables;

    public static void initialize(Context context, String applicationId) {
        tables = new File(context.getApplicationContext().getFilesDir(), "bmob");
        tables.mkdirs();
    }
}
