/*
 * Shows one publication category built from intent extras: a title, an HTML header made from the
 * description, an image, and one list row per publication. Each row shows the publication's title
 * and period. Tapping a row shows a dialog when the publication has no PDF URL, and otherwise
 * starts a download task with the URL and file name. When the download finishes, the file in the
 * external HelicePublications folder is opened with an ACTION_VIEW intent for PDFs, and a dialog
 * appears if no app can open it. Orientation is locked while the download runs. A configuration
 * change that arrives during a running download cancels it.
 */
package com.brinerex.helicecluster.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.adapters.PublicationsTypeListAdapter;
import com.brinerex.helicecluster.asynctask.DownloadPublicationFileAsyncTask;
import com.brinerex.helicecluster.json.ClusterPublication;
import com.brinerex.helicecluster.model.FileHolder;
import com.brinerex.helicecluster.model.PublicationTypeEntry;
import com.brinerex.helicecluster.utils.LogUtil;
import com.brinerex.helicecluster.utils.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class ClusterPublicationsTypeActivity extends Activity implements AdapterView.OnItemClickListener {

    WebView headPub;
    ImageView imagePub;
    TextView titPub;
    private DownloadPublicationFileAsyncTask downloadPublicationFileAsyncTask;
    /**
     * Replaced in onCreate by the intent's list. Both the rows and the tap handler read from it by
     * position.
     */
    ArrayList<ClusterPublication> pubList = new ArrayList<ClusterPublication>();
    /**
     * Holds the file name of the last publication sent for download.
     */
    String name;
    private static final String PUBLICATIONS_DIRECTORY = "/HelicePublications/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cluster_publications_type);

        BaseActivity.centerActionBarTitle(ClusterPublicationsTypeActivity.this);

        BaseActivity.setupRotationForActivity(ClusterPublicationsTypeActivity.this, false);

        String titlePub = getIntent().getStringExtra("title");
        String descPub = getIntent().getStringExtra("desc");
        String description;
        // A null or empty description falls back to the fixed heading text.
        if(descPub!=null && !"".equals(descPub))
            description = descPub;
        else
            description = "Publicaciones:";
        String imgPub = getIntent().getStringExtra("imagenPub");
        // The pubs extra is the single source for the list rows and for the lookup made on each
        // tap.
        pubList = getIntent().getParcelableArrayListExtra("pubs");

        titPub = (TextView) findViewById(R.id.titlePub);

        titPub.setText(titlePub);

        headPub = (WebView) findViewById(R.id.headerPub);
        // Header text is shown at 85 percent of its normal size.
        headPub.getSettings().setTextZoom(85);
        headPub.getSettings().setDefaultTextEncodingName("utf-8");
        // The description is placed into the HTML unchanged, so any markup in it is rendered by
        // the WebView.
        String summary = "<html><body><b>"+description+"</b></body></html>";
        headPub.loadData(summary, "text/html; charset=utf-8", "utf-8");

        imagePub = (ImageView) findViewById(R.id.imagePub);
        ImageLoader.getInstance().displayImage(imgPub, imagePub);

        ListView listPublicationsType = (ListView) findViewById(R.id.listPublicationsType);

        ArrayList<PublicationTypeEntry> items = new ArrayList<PublicationTypeEntry>();

        // Entries are built one per publication, in the same order, so a list position indexes
        // pubList directly in openPublicationPdf.
        for (int i=0; i < pubList.size(); ++i ){
            String tit = pubList.get(i).getTitle();
            String desc = pubList.get(i).getPeriod();

            items.add(new PublicationTypeEntry(tit, desc));
        }

        listPublicationsType.setAdapter(new PublicationsTypeListAdapter(this, items));

        listPublicationsType.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        openPublicationPdf(view,position);
    }

    private void openPublicationPdf(View view, int position) {
        ClusterPublication publication = pubList.get(position);
        String urlPdf = publication.getUrlPDF();
        // Only a null URL shows the no-PDF dialog; any other value goes on to the download.
        if(urlPdf == null){
            final Dialog dialog = new Dialog(view.getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_login_single_text);
            // The dialog cannot be cancelled, so the decline button is its only way to close.
            dialog.setCancelable(false);
            TextView dialogMessageTextView = (TextView) dialog.findViewById(R.id.dialog_message_text);
            dialogMessageTextView.setText(R.string.pdfNotExists);
            dialog.show();
            Button declineButton = (Button) dialog.findViewById(R.id.declineButton);
            declineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }else{
            name = publication.getPdfFileName();

            downloadPublicationFileAsyncTask = new DownloadPublicationFileAsyncTask(this, new DownloadPublicationFileAsyncTask.Callback() {
                @Override
                public void beforeTaskStarts() {
                    // Orientation stays locked while the task runs, and is unlocked in
                    // onTaskFinished or onConfigurationChanged.
                    Util.lockScreenOrientation(ClusterPublicationsTypeActivity.this);
                }

                @Override
                public void onTaskFinished(FileHolder file) {
                    Util.unlockScreenOrientation(ClusterPublicationsTypeActivity.this);
                    // The activity's rotation setup is applied again after the lock is released.
                    BaseFragmentActivity.setupRotationForActivity(ClusterPublicationsTypeActivity.this, false);

                    // The path is built from the external storage root, the publications folder
                    // and the file name held by the FileHolder the task returns.
                    File pdfF = new File(Environment.getExternalStorageDirectory()+"/HelicePublications/"+file.getFileFullName());
                    Uri path = Uri.fromFile(pdfF);
                    Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                    pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    pdfIntent.setDataAndType(path, "application/pdf");

                    try {
                        startActivity(pdfIntent);
                    }catch (ActivityNotFoundException e){
                        String title = getResources().getString(R.string.titleDialogPDF);
                        String cont = getResources().getString(R.string.contDialogPDF);
                        showAlertDialogPDF(ClusterPublicationsTypeActivity.this, title, cont);
                    }
                }

                @Override
                public void onTaskCancelled(FileHolder file) {
                    showAlertDialogPDF(ClusterPublicationsTypeActivity.this,
                            getResources().getString(R.string.warning),
                            getResources().getString(R.string.stopDownload));
                }

                @Override
                public void ifFileNotFound() {
                    Toast.makeText(ClusterPublicationsTypeActivity.this, getResources().getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
                }
            });

            // The task takes the URL first and then the file name.
            downloadPublicationFileAsyncTask.execute(new String[]{urlPdf, name});
        }
    }

    /**
     * Runs when the system delivers a configuration change to this activity instead of recreating
     * it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtil.d("ClusterPublicationsTypeActivity Rotated");
        // Only a task that is still running is cancelled; passing true lets its worker thread be
        // interrupted.
        if(downloadPublicationFileAsyncTask != null && downloadPublicationFileAsyncTask.getStatus() == AsyncTask.Status.RUNNING ) {
            Toast.makeText(ClusterPublicationsTypeActivity.this, "Download interrupted when device was rotated.\nPlease wait to finish downloading file before rotate your device", Toast.LENGTH_LONG).show();
            downloadPublicationFileAsyncTask.cancel(true);
        }
        // Unlocking here covers the cancelled-download path, since onTaskCancelled does not
        // unlock.
        Util.unlockScreenOrientation(ClusterPublicationsTypeActivity.this);
        BaseFragmentActivity.setupRotationForActivity(ClusterPublicationsTypeActivity.this, false);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Builds a dialog with a title, a message and a single close button that cancels it.
     */
    private void showAlertDialogPDF(Context context, String title, String message) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_business);

        TextView dialogTitleTextView = (TextView) dialog.findViewById(R.id.dialog_title_text);
        dialogTitleTextView.setText(title);

        TextView dialogMessageTextView = (TextView) dialog.findViewById(R.id.dialog_message_text);
        dialogMessageTextView.setText(message);

        Button neutralDialogButton = (Button) dialog.findViewById(R.id.declineButton);
        neutralDialogButton.setText(getResources().getString(R.string.closeDialog));
        neutralDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

}
