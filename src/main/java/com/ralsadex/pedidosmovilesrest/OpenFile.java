/*
 * An Android screen for choosing a file. It lists one storage folder at a time, starting at the
 * download folder of external storage. Subfolders come first, marked with a trailing "/", and
 * files follow only if their names start with MainActivity.filename_prefix. Each group is sorted
 * without regard to case. Tapping a folder opens it, and Back climbs up until the start folder,
 * where it closes the screen. A long press on a file opens a context menu: the first entry returns
 * the file's path as the activity result, and the second shows its details. The list is only read
 * once READ_EXTERNAL_STORAGE is granted, and it is reloaded when the grant arrives.
 */
package com.ralsadex.pedidosmovilesrest;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class OpenFile extends AppCompatActivity  implements AdapterView.OnItemClickListener {

    static final String TAG = "OpenFile";

    ListView LvList;
    OpenFileCustomAdapter adapter;
    /**
     * The same list object is handed to every new adapter, so it is the adapter's backing data and
     * is refilled in place.
     */
    ArrayList<String> listItems = new ArrayList<String>();
    /**
     * This path always ends with "/", because onItemClick and onContextItemSelected append entry
     * names straight onto it.
     */
    String currentPath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_file);

        LvList = (ListView) findViewById(R.id.LvList);
        LvList.setOnItemClickListener(this);
        registerForContextMenu(LvList);

        // This start folder string is also the stop condition in onBackPressed, so the two
        // literals must stay identical.
        currentPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/";

        setCurrentPath();
    }

    void setCurrentPath() {
        ArrayList<String> fileDirs = new ArrayList<String>();
        ArrayList<String> filenames = new ArrayList<String>();

        // Without the grant, the permission is requested and the lists stay empty, so an empty
        // list is shown. onRequestPermissionsResult calls this method again once request 101 is
        // granted.
        int permissionCheck = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            Log.e(TAG, "Request READ Permissions");
            String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE};
            requestPermissions(perms, 101);
        } else {
            Log.e(TAG, "Permissions READ_EXTERNAL_STORAGE OK");
            Log.e(TAG, "Path: " + currentPath);

            File f = new File(currentPath);
            // listFiles returns null when the path is not a readable folder; the guard below then
            // leaves the list empty.
            File[] files = f.listFiles();

            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        fileDirs.add(files[i].getName());
                    } else if (files[i].isFile()) {
                        String name = files[i].getName();
                        // Only files are filtered by the prefix; every subfolder is listed
                        // whatever its name.
                        if (name.startsWith(MainActivity.filename_prefix)) {
                            filenames.add(name);
                        }
                    }
                }
            }
        }

        java.util.Collections.sort(fileDirs, new Comparator<String>() {
            @Override
            public int compare(String obj1, String obj2) {
                // ## Ascending order
                return obj1.compareToIgnoreCase(obj2);
            }
        });

        java.util.Collections.sort(filenames, new Comparator<String>() {
            @Override
            public int compare(String obj1, String obj2) {
                // ## Ascending order
                return obj1.compareToIgnoreCase(obj2);
            }
        });

        // Folders go in before files, each with a "/" appended. That suffix is the only marker the
        // tap handler, the context menu and the adapter use to tell folders from files. For
        // example, folders "b" and "A" become "A/" and "b/" at the top.
        listItems.clear();
        for (int i = 0; i < fileDirs.size(); i++) {
            listItems.add(fileDirs.get(i)+"/");
        }
        for (int i = 0; i < filenames.size(); i++) {
            listItems.add(filenames.get(i));
        }

        // A new adapter is built on every reload rather than reusing the old one.
        adapter = new OpenFileCustomAdapter(this, listItems);
        adapter.notifyDataSetChanged();
        LvList.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        if (!currentPath.equals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/")) {
            // File drops the trailing slash, so ".../download/sub/" gives the parent
            // ".../download", and appending "/" restores the form of the start path. The next Back
            // then matches the start path and closes the screen.
            currentPath = new File(currentPath).getParent() + "/";
            setCurrentPath();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String item = (String) parent.getItemAtPosition(position);
        // Tapping a file does nothing; files are only chosen through the long-press menu.
        if (item.endsWith("/")) {
            currentPath = currentPath + item;
            setCurrentPath();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (v.getId() == R.id.LvList) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            if (info.position >= 0) {
                final String item = (String) LvList.getItemAtPosition(info.position);
                // Folder rows get no menu items, so only files offer choose and details.
                if (!item.endsWith("/")) {
                    menu.setHeaderTitle("Archivo: " + item);
                    Resources res = getResources();
                    String[] menuItems = res.getStringArray(R.array.menu_open_file);
                    for (int i = 0; i < menuItems.length; i++) {
                        // Each item id is its index in R.array.menu_open_file.
                        // onContextItemSelected treats id 0 as choose and id 1 as details, so the
                        // order of that array decides which action each label triggers.
                        menu.add(Menu.NONE, i, i, menuItems[i]);
                    }
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int menuItemIndex = item.getItemId();

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final String fileItem = (String) LvList.getItemAtPosition(info.position);

        switch (menuItemIndex) {
            case 0:
                if (!fileItem.endsWith("/")) {
                    Intent res = new Intent();
                    // The caller receives the full path under "fileName" and the bare name under
                    // "shortFileName".
                    res.putExtra("fileName",currentPath + fileItem);
                    res.putExtra("shortFileName",fileItem);
                    setResult(RESULT_OK, res);
                    finish();
                }
                break;
            case 1:
                if (!fileItem.endsWith("/")) {
                    File file = new File(currentPath + fileItem);
                    Date lastMod = new Date(file.lastModified());
                    SimpleDateFormat formatoFecha = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

                    // The text is HTML for Utils.showHtmlDialog, with the name in bold and a <br>
                    // between lines.
                    String details = "<b>Archivo: " + fileItem + "</b><br>" +
                            "Ruta: " + currentPath + "<br>" +
                            "Fecha: " + formatoFecha.format(lastMod);
                    Utils.showHtmlDialog(this, details);
                }
                break;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial leaves the list empty and is not asked again here.
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) && (requestCode == 101)) {
            Log.e(TAG, "Permissions PERMISSIONS_READ OK");
            setCurrentPath();
        }
    }
}
