/*
 * Downloads a publication from the URL given as first argument and saves it in a folder on
 * external storage, named by the second argument plus an extension taken from the Content-Type.
 * Unlike the CV download, the request carries no session headers. onPreExecute shows a horizontal
 * progress dialog that stays indeterminate until onProgressUpdate receives the first percentage
 * from the copy loop in writeFileToLocalStorage. onPostExecute passes a holder with a positive
 * size to onTaskFinished, any other holder to ifFileNotFound, and shows an error dialog for null.
 */
package com.brinerex.helicecluster.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;

import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.model.FileHolder;
import com.brinerex.helicecluster.utils.LogUtil;
import com.brinerex.helicecluster.utils.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * This AsyncTask downloads a publication file from the server.
 *
 */
public class DownloadPublicationFileAsyncTask extends AsyncTask<String, Integer, FileHolder> {

    private static final String PUBLICATIONS_DIRECTORY = "/HelicePublications/";
    private ProgressDialog progressDialog;
    private final Activity callerActivity;
    private final Callback callback;

    /**
     * onTaskCancelled receives null from the Cancelar button, onTaskFinished a holder with a
     * positive size, and ifFileNotFound every other non-null holder.
     */
    public interface Callback {
        void beforeTaskStarts();
        void onTaskFinished(FileHolder fileDownloaded);
        void onTaskCancelled(FileHolder fileDownloaded);
        void ifFileNotFound();
    }


    public DownloadPublicationFileAsyncTask(Activity callerActivity, Callback callback) {
        this.callerActivity = callerActivity;
        this.callback = callback;
    }


    /**
     * Before starting background thread show progress dialog.
     * */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        String msg = callerActivity.getString(R.string.generic_downloading_file_text);
        progressDialog = new ProgressDialog(callerActivity);
        // With no Content-Length no progress is ever published, so the bar then stays
        // indeterminate until the download ends.
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(true);
        // The callback is told before cancel(true) interrupts the background thread; the copy
        // loop's isCancelled check then ends the copy and onCancelled runs in place of
        // onPostExecute.
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                callback.onTaskCancelled(null);
                cancel(true);
            }
        });
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    /**
     * Downloading file and saving its content within the publications folder in background thread.
     * Expects the file url and the file name as parameters.
     * */
    @Override
    protected FileHolder doInBackground(String... params) {
        FileHolder downloadedFile = null;

        // Both URL and file name are needed; with fewer than two arguments the result stays null
        // and onPostExecute shows the error dialog.
        if(params != null && params.length > 1) {
            String fileUrl = params[0];
            String fileName = params[1];

            String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
            File folder = new File(extStorageDirectory, PUBLICATIONS_DIRECTORY);
            folder.mkdir();
            try{
                // Creates an empty file under the bare name before the request; the content goes
                // to a separate file with the extension appended. A name outside the folder is
                // only logged here.
                File pdfFile = resolveInFolder(folder, fileName);
                pdfFile.createNewFile();
            }catch (IOException e) {
                LogUtil.e(e);
            }

            HttpURLConnection connection = null;
            try {
                // Request the file
                URL url = new URL(fileUrl);
                connection = (HttpURLConnection) url.openConnection();
                // No method or headers are set, so this is a plain GET with the connection
                // defaults.
                connection.connect();

                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // server returned HTTP error code not ok
                    downloadedFile = FileHolder.fileNotFoundHolder();
                } else {

                    LogUtil.d("Success downloading file. Starting to write to file");
                    downloadedFile = new FileHolder();
                    downloadedFile = writeFileToLocalStorage(connection, fileName);
                }
            } catch (Exception e) {
                String errorString = "File --> " + fileUrl;
                if (e instanceof MalformedURLException) {
                    errorString += "Error MalformedURLException:  retrieving file from server";
                }
                if (e instanceof IOException) {
                    errorString += "Error IOException:  retrieving file from server";
                }
                LogUtil.e(errorString, e);
                downloadedFile = FileHolder.fileNotFoundHolder();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        return downloadedFile;
    }

    /**
     * Copies the open response body into the publications folder; a null return means the task was
     * cancelled mid-copy.
     */
    private FileHolder writeFileToLocalStorage(HttpURLConnection connection, String fileName) {
        FileHolder downloadedFile = new FileHolder();
        InputStream input = null;
        OutputStream output = null;
        // getContentLength() returns -1 when the length is unknown. Such a holder skips progress
        // updates, and its size becomes the bytes written once the file is complete.
        downloadedFile.setFileSizeInBytes(connection.getContentLength());

        downloadedFile.setFileType(connection.getContentType());
        // E.g. file name "report" with Content-Type application/pdf becomes "report.pdf".
        downloadedFile.setFileFullName(getFullNameWithExtensionForFile(downloadedFile.getFileType(), fileName));

        try {
            input = connection.getInputStream();

            String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
            File folder = new File(extStorageDirectory, PUBLICATIONS_DIRECTORY);
            // Repeats the mkdir from doInBackground; when the folder already exists it returns
            // false, which is not checked.
            folder.mkdir();

            File publicationFile = resolveInFolder(folder, downloadedFile.getFileFullName());
            publicationFile.createNewFile();
            output = new FileOutputStream(publicationFile);

            byte data[] = new byte[4096];
            long total = 0;
            int count = 0;
            while ((count = input.read(data)) != -1) {

                // allow canceling with back button
                if (isCancelled()) {
                    downloadedFile = null;
                    input.close();
                    downloadedFile = null;
                    return downloadedFile;
                }
                total += count;
                // publishing the progress....
                if(downloadedFile.getFileSizeInBytes()>0) publishProgress((int) (((total * 100)) / downloadedFile.getFileSizeInBytes()));
                output.write(data, 0, count);
            }

            // The real count replaces the header value, so a -1 length becomes the bytes written
            // and an empty body becomes 0, which onPostExecute treats as not found.
            downloadedFile.setFileSizeInBytes((int) total);
            downloadedFile.setFile(publicationFile);
        } catch (FileNotFoundException e) {
            LogUtil.e("Error downloading file: not found" + e.getMessage(), e);
            downloadedFile = FileHolder.fileNotFoundHolder();
        } catch (IOException e) {
            LogUtil.e("Error downloading file " + e.getMessage(), e);
            downloadedFile = FileHolder.fileNotFoundHolder();
        } finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }
        }

        return downloadedFile;
    }

    /**
     * Canonical paths resolve ".." before the prefix test, and the separator appended to the base
     * stops a folder such as HelicePublicationsOld from passing as a child.
     */
    private static File resolveInFolder(File folder, String name) throws IOException {
        File file = new File(folder, name);
        String base = folder.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(base)) {
            throw new IOException("File name outside of target folder: " + name);
        }
        return file;
    }

    /**
     * "application/msword" maps to ".doc", the wordprocessingml type to ".docx", pdf to ".pdf",
     * and anything else (parameters such as charset left out), a missing type too, to ".err".
     */
    private String getFullNameWithExtensionForFile(String fileType, String fileName) {
        String fileExtension;
        switch (fileType == null ? "" : fileType.split(";")[0].trim()) {
            case "application/msword":
                fileExtension = ".doc";
                break;
            case "application/vnd.openxmlformats-officedocument.wordprocessingml.document":
                fileExtension = ".docx";
                break;
            case "application/pdf":
                fileExtension = ".pdf";
                break;
            default:
                fileExtension = ".err";
                break;
        }
        return fileName + fileExtension;
    }


    /**
     * Updating progress bar
     * */
    protected void onProgressUpdate(Integer... progress) {
        // setting progress percentage
        super.onProgressUpdate(progress);
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setProgress(progress[0]);
    }

    /**
     * After completing background task dismiss the progress dialog
     * and report the result through the callback or an error dialog.
     * **/
    @Override
    protected void onPostExecute(FileHolder fileHolder) {
        // Once cancel has been called AsyncTask calls onCancelled instead, and dismissing is
        // guarded by isShowing.
        if (!this.isCancelled()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if(fileHolder != null) {
                if(fileHolder.getFileSizeInBytes() > 0) {
                    LogUtil.d("File Downloaded Correctly");
                    callback.onTaskFinished(fileHolder);
                } else {
                    LogUtil.d("File Not Found");
                    callback.ifFileNotFound();
                }
            } else {
                // Reached only with a null holder, which here comes from fewer than two arguments,
                // since a cancelled task never reaches this method.
                String errorMessage = "Problem downloading file";
                Util.showErrorDialog(callerActivity, new ArrayList<String>(Arrays.asList(errorMessage,
                        callerActivity.getString(R.string.error_comunicating_with_backend))));
            }
        }
    }

    @Override
    protected void onCancelled(FileHolder file) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
