/*
 * Downloads one CV document over HTTP with the app session's CSRF token and cookie, saves it in a
 * folder on external storage and reports the outcome through Callback. onPreExecute runs first on
 * the UI thread: it notifies the callback, caches the application whose session doInBackground
 * reads, and shows a cancelable progress dialog. On a 200 answer doInBackground hands the open
 * connection to writeFileToLocalStorage, which names the file from the Content-Type and copies the
 * body while publishing percentages. onPostExecute sorts the returned holder into onTaskFinished,
 * ifFileNotFound or an error dialog.
 */
package com.brinerex.helicecluster.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;

import com.brinerex.helicecluster.HeliceApplication;
import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.model.CurriculumVitae;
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
 * This AsyncTask downloads a CurriculumVitae from the server.
 *
 */
public class DownloadCVAsyncTask extends AsyncTask<CurriculumVitae, Integer, FileHolder> {

    /**
     * Folder under the external storage root that receives CV files, resolved with new File(root,
     * this) in writeFileToLocalStorage.
     */
    private static final String SERVER_CURRICULUMS_SUBDIRECTORY = "/HeliceCurriculums/";

    private final Activity callerActivity;

    private ProgressDialog progressDialog;

    /**
     * Set in onPreExecute and read on the background thread for the session values, so the request
     * relies on onPreExecute running first, as AsyncTask guarantees.
     */
    private HeliceApplication app;

    /**
     * Taken from the first argument in doInBackground and read in onPostExecute to put the CV's
     * name in the error message.
     */
    private CurriculumVitae requestedCv;

    private final Callback callback;

    /**
     * beforeTaskStarts fires before the dialog is built, onTaskCancelled gets null from the
     * dialog's cancel listener, onTaskFinished gets a holder with a positive size, and
     * ifFileNotFound gets every other non-null holder.
     */
    public interface Callback {
        void beforeTaskStarts();
        void onTaskFinished(FileHolder fileDownloaded);
        void onTaskCancelled(FileHolder fileDownloaded);
        void ifFileNotFound();
    }


    public DownloadCVAsyncTask(Activity callerActivity, Callback callback) {
        this.callerActivity = callerActivity;
        this.callback = callback;
    }


    /**
     * Before starting background thread show progress dialog.
     * */
    @Override
    protected void onPreExecute() {
        this.callback.beforeTaskStarts();
        this.app = (HeliceApplication) callerActivity.getApplicationContext();

        progressDialog = new ProgressDialog(callerActivity);

        String msg = callerActivity.getResources().getString(R.string.generic_downloading_file_text);
        progressDialog.setMessage(msg);

        // cancel(true) interrupts the background thread and the copy loop stops at its next
        // isCancelled check; AsyncTask then calls onCancelled instead of onPostExecute, so the
        // callback hears of the cancel only here, with null.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LogUtil.d("Canceling DownloadCVAsyncTask From Cancel Dialog Button");
                DownloadCVAsyncTask.this.cancel(true);
                callback.onTaskCancelled(null);
            }
        });

        progressDialog.show();
        super.onPreExecute();
    }

    /**
     * Downloading the CV file and saving it to local storage in background thread.
     * */
    @Override
    protected FileHolder doInBackground(CurriculumVitae... cvs) {
        FileHolder downloadedFile = null;

        if(cvs != null && cvs.length > 0) {
            requestedCv = cvs[0];
            // For a CV named Ana this gives "Ana_CV"; writeFileToLocalStorage appends the
            // extension, e.g. "Ana_CV.pdf".
            String fileName = requestedCv.getName() + "_CV";
            String fileUrl = requestedCv.getCvDocument();

            HttpURLConnection connection = null;

            // The token goes in the X-CSRF-Token header and the session name and id form one
            // cookie, e.g. name "S1" and id "abc" give "S1=abc".
            String token = app.getSession().getToken();
            String idSesion = app.getSession().getId();
            String session_name = app.getSession().getName();
            try {
                LogUtil.d("Downloading CV from url: " + fileUrl);
                // Request the file
                URL url = new URL(fileUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setRequestProperty("X-CSRF-Token", token);
                connection.setRequestProperty("Cookie", session_name + "=" + idSesion);
                connection.connect();

                // A non-200 response (a file the server lacks answers 404) gives
                // fileNotFoundHolder, so onPostExecute calls ifFileNotFound.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    LogUtil.d("Error downloading file. Startint to write to file");
                    // server returned HTTP error code not ok
                    downloadedFile = FileHolder.fileNotFoundHolder();
                } else {

                    LogUtil.d("Success downloading file. Startint to write to file");
                    downloadedFile = new FileHolder();
                    // Returns null when cancelled mid-copy, a not-found holder on an I/O failure,
                    // or a holder with the file and its byte count.
                    downloadedFile = writeFileToLocalStorage(connection, fileName);
                }
            } catch (FileNotFoundException e) {
                LogUtil.e("Error downloading file: not found" + e.getMessage(), e);
                downloadedFile = FileHolder.fileNotFoundHolder();
            } catch (Exception e) {
                String errorString = "";
                if (e instanceof MalformedURLException) {
                    errorString = "Error MalformedURLException:  retrieving file from server";
                }
                if (e instanceof IOException) {
                    errorString = "Error IOException:  retrieving file from server";
                }
                downloadedFile = FileHolder.fileNotFoundHolder();
                LogUtil.e(errorString, e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }

        }

        return downloadedFile;
    }

    /**
     * Fills a holder from the response headers, builds the target path, copies the body in
     * 4096-byte chunks and finally replaces the header length with the real byte count; the caller
     * disconnects the connection.
     */
    private FileHolder writeFileToLocalStorage(HttpURLConnection connection, String fileName) {
        FileHolder downloadedFile = new FileHolder();
        InputStream input = null;
        OutputStream output = null;
        // getContentLength() returns -1 when the server sends no length. In that case no progress
        // is published, and the size becomes the bytes written once the file is complete.
        downloadedFile.setFileSizeInBytes(connection.getContentLength());

        downloadedFile.setFileType(connection.getContentType());
        downloadedFile.setFileFullName(getFullNameWithExtensionForFile(downloadedFile.getFileType(), fileName));

        try {
            input = connection.getInputStream();

            String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
            File folder = new File(extStorageDirectory, SERVER_CURRICULUMS_SUBDIRECTORY);
            // The result of mkdir is ignored: an existing folder is fine, and a folder that cannot
            // be made surfaces as an IOException from createNewFile.
            folder.mkdir();

            File cvFile = resolveInFolder(folder, downloadedFile.getFileFullName());
            // createNewFile returns false for an existing file, and FileOutputStream then
            // truncates it, so downloading the same CV again overwrites the earlier copy.
            cvFile.createNewFile();
            output = new FileOutputStream(cvFile);

            byte data[] = new byte[4096];
            long total = 0;
            int count = 0;
            while ((count = input.read(data)) != -1) {

                // allow canceling with back button
                if (isCancelled()) {
                    // The finally block still closes both streams, and since the task is
                    // cancelled, AsyncTask hands this null to onCancelled, not onPostExecute.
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

            // From here the size is the bytes actually written, so an empty body yields 0 and
            // onPostExecute calls ifFileNotFound even after a 200 answer.
            downloadedFile.setFileSizeInBytes((int) total);
            downloadedFile.setFile(cvFile);
        } catch (IOException e) {
            // A file not fully read or written is reported as not found, as onPostExecute
            // decides only by size.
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
     * Both paths are canonicalized so ".." and links are resolved before comparing, and the
     * trailing separator keeps a sibling such as HeliceCurriculumsX from passing the prefix test;
     * "../x.pdf" throws IOException.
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
     * Any Content-Type other than the three listed (parameters such as charset left out) gives
     * ".err", a missing one too.
     */
    private String getFullNameWithExtensionForFile(String fileType, String fileName) {
        String fileExtension;
        // For "application/pdf; charset=binary" the part before ';' is "application/pdf", giving
        // ".pdf"; a null type becomes "" and takes the default.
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
        if (!this.isCancelled()) {
            progressDialog.dismiss();
            if(fileHolder != null) {
                // Not-found holders and empty downloads both land in the else branch.
                if(fileHolder.getFileSizeInBytes() > 0) {
                    LogUtil.d("File Downloaded Correctly");
                    callback.onTaskFinished(fileHolder);
                } else {
                    LogUtil.d("File Not Found");
                    callback.ifFileNotFound();
                }
            } else {
                String errorMessage = "Problem downloading file for '" + requestedCv.getName();
                // The error dialog shows two lines: the CV-specific message and the generic
                // backend error string.
                Util.showErrorDialog(callerActivity, new ArrayList<String>(Arrays.asList(errorMessage,
                        callerActivity.getString(R.string.error_comunicating_with_backend))));
            }
        }
    }

    @Override
    protected void onCancelled(FileHolder fileDownloaded) {
        // The cancel listener path may have closed the dialog already, so it is dismissed only
        // while still showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
