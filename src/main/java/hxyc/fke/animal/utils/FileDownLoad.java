/*
 * Downloads one file through the system DownloadManager, then either sets it as the wallpaper or
 * shows a toast. The constructor registers the completion receiver and builds the request, and
 * enqueue submits it and records its ID. The receiver reacts only to that ID: it unregisters
 * itself, queries the finished file's local URI and hands a path to setWallpaper. The outer object
 * and the receiver share the fields id, manager, pathStr, wall and mcontext, so enqueue must run
 * before the completion broadcast can be matched.
 */
package hxyc.fke.animal.utils;

import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * 文件下载 以及 下载完成壁纸替换
 */
public class FileDownLoad {
    /**
     * Holds the ID returned by DownloadManager.enqueue and is 0 before anything is submitted;
     * enqueue resets it after removing an earlier download.
     */
    private long id;

    /**
     * 下载完成广播接收者
     */
    class RequestCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter passes every download completion on the device, so other downloads arrive
            // here too and are ignored by the ID check.
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                long completeDownLoadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                if (completeDownLoadId == id) {
                    //处理下载逻辑
                    context.unregisterReceiver(completeReceiver); //注销该广播接收者
                    // The receiver is gone after the first matching completion, so a later enqueue
                    // on the same object gets no completion handling.
                    completeReceiver = null;
                    DownloadManager.Query query = new DownloadManager.Query();
                    // The query selects this download when it succeeded. The local URI comes from
                    // its row and stays "" when no row exists.
                    query.setFilterById(id);
                    query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
                    Cursor cursor = manager.query(query);
                    String localAbsoluteUrl = "";
                    if (cursor.moveToFirst()) {
                        localAbsoluteUrl = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    }
                    cursor.close();
                    // With storage mounted, the URI string is passed as is, but setWallpaper
                    // decodes pathStr instead, which the constructor already set in that case.
                    if (wall) { //需要更换掉壁纸
                        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                            if (!TextUtils.isEmpty(localAbsoluteUrl)) {
                                setWallpaper(localAbsoluteUrl);
                            }
                        } else {//手机存储没有挂载
                            // With storage unmounted, the local URI is resolved through
                            // getFilePathFromUri, which gives null when there is no file to set.
                            String filePath = getFilePathFromUri(context, Uri.parse(localAbsoluteUrl));
                            if (filePath != null) {
                                File file = new File(filePath);
                                setWallpaper(file.getAbsolutePath());
                            }
                        }
                    } else { //单纯的图片下载
                        // A plain download only shows a toast, and the file stays where
                        // DownloadManager stored it.
                        Toast.makeText(mcontext, "\u56fe\u7247\u5df2\u4fdd\u5b58", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }
    }

    private RequestCompleteReceiver completeReceiver;
    private DownloadManager manager;
    /**
     * Holds the absolute target path built by the constructor when storage is mounted; otherwise
     * it stays empty until setWallpaper fills it from its argument.
     */
    private String pathStr;
    private String type;
    private DownloadManager.Request request;

    private Context mcontext;
    private boolean wall;//确认是否需要壁纸替换
    /**
     * Passed to suggestDesiredDimensions before the bitmap is set.
     */
    private int desiredMinimumWidth, desiredMinimumHeight;//壁纸需要宽，高

    /**
     * 构造函数初始化一些信息
     *
     * @param context  context
     * @param url      下载链接
     * @param type     类型
     * @param width    宽度
     * @param height   高度
     * @param isWallpaper 是否是壁纸
     */
    public FileDownLoad(Context context, String url, String type,
                        int width, int height, boolean isWallpaper) {
        this.mcontext = context;
        this.wall = isWallpaper;
        this.desiredMinimumWidth = width;
        this.desiredMinimumHeight = height;
        // The receiver is registered here, before enqueue can submit anything, and stays
        // registered until its own download completes.
        completeReceiver = new RequestCompleteReceiver();

        //配置和注册完成广播接收者
        mcontext.registerReceiver(completeReceiver,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        //构建下载请求
        this.type = type;

        manager = (DownloadManager) mcontext.getSystemService(Context.DOWNLOAD_SERVICE);
        request = new DownloadManager.Request(Uri.parse(url));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        request.setVisibleInDownloadsUi(true);

        //设置下载文件的路径和文件类型
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (!dir.exists())
                dir.mkdirs();
            Log.e("TAG", dir.getAbsolutePath());
            String filename = url.substring(url.lastIndexOf("/"));
            pathStr = dir.getAbsolutePath() + "/" + filename;
            Log.e("\u56fe\u7247\u4e0b\u8f7d\u8def\u5f84", pathStr);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
        }
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // The MIME type comes from the URL's extension; an unknown extension gives null.
        request.setMimeType(mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url)));
    }

    /**
     * 将下载好的图片设置为壁纸
     *
     * @param pathStrT 壁纸的路径
     */
    private void setWallpaper(String pathStrT) {

        try {
            // Once pathStr is set, it wins over the argument, so the argument is used only when
            // storage was unmounted at construction.
            if (TextUtils.isEmpty(pathStr)) {
                pathStr = pathStrT;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(pathStr);
            WallpaperManager wallpaperManager = WallpaperManager
                    .getInstance(mcontext);
            // An IOException from setBitmap is printed and told with a failure toast.
            wallpaperManager.suggestDesiredDimensions(desiredMinimumWidth, desiredMinimumHeight);
            wallpaperManager.setBitmap(bitmap);
            Toast.makeText(mcontext, "\u58c1\u7eb8\u8bbe\u7f6e\u6210\u529f", Toast.LENGTH_SHORT).show();
        } catch (IOException e1) {
            e1.printStackTrace();
            Toast.makeText(mcontext, "\u58c1\u7eb8\u8bbe\u7f6e\u5931\u8d25", Toast.LENGTH_SHORT).show();
        }
    }


    //把下载的路径转成实际路径
    public String getFilePathFromUri(Context context, Uri uri) {
        // Only content and file schemes are resolved; any other scheme, including the empty URI
        // left when the row was missing, returns null.
        String filePath = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] filePathColumn = {MediaStore.MediaColumns.DATA};
            Cursor cursor = context.getContentResolver().query(uri,
                    filePathColumn, null, null, null);
            // Only the first row's DATA column is read as the path.
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            filePath = cursor.getString(columnIndex);
            cursor.close();
        } else if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            filePath = new File(uri.getPath()).getAbsolutePath();
        }
        return filePath;
    }

    /**
     * 提交下载请求，之前未完成的请求会被移除
     *
     * @param mcontext    -上下文
     * @param title       -标题
     * @param description -描述
     */
    public void enqueue(Context mcontext,
                        String title, String description) {
        // remove cancels the earlier download and deletes its file, so a single object tracks at
        // most one download.
        if (id != 0) {
            manager.remove(id);
            id = 0;
        }
        request.setTitle(title);
        request.setDescription(description);
        // The same Request object is reused on every call, so each title and description replaces
        // the previous one.
        id = manager.enqueue(request);
    }
}
