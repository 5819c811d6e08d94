/*
 * Models one publication: title, node id, PDF URL, PDF file name and period. Instances are built
 * either from a JSON entry by fromJSON or from a Parcel. The parcel constructor reads the five
 * strings in exactly the order writeToParcel writes them. CREATOR lets Android rebuild instances,
 * including those in PublicationCategory's parcelled list.
 */
package com.brinerex.helicecluster.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinerex.helicecluster.utils.Util;
import com.brinerex.helicecluster.webservice.Webservice;

import java.util.List;

import org.json.JSONObject;

public class ClusterPublication implements Parcelable {
	
	private static final String TAG_PUBLICATION_TITLE = "title";
	private static final String TAG_PUBLICATION_NID = "nid";
	private static final String TAG_PUBLICATION_PDFS_ARRAY = "pdfs";
	private static final String TAG_PUBLICATION_PDF_URI = "uri";
	private static final String TAG_PUBLICATION_PDF_FILENAME = "filename";
	private static final String TAG_PUBLICATION_PERIOD_ARRAY = "period";
	private static final String TAG_PUBLICATION_PERIOD_DATE = "value";
	
	private String title, nid, urlPDF, pdfFileName, period;
	
	public ClusterPublication() {
	}
	
	/**
	 * Unlike fromJSON, this constructor derives the file name from the URL through Util.
	 */
	public ClusterPublication(String pTitle, String pNid, String pPdf, String pPeriod) {
		title = pTitle;
		nid = pNid;
		urlPDF = pPdf;
		period = pPeriod;
		setPdfFileName(Util.extractFileNameWithExtensionFrom(urlPDF));
	}
	
	/**
	 * Missing title, nid, PDF or period fields become empty strings, not null.
	 */
	public static ClusterPublication fromJSON(JSONObject publicationTypeJSONObject) {
		ClusterPublication singlePublication = new ClusterPublication();  // Allocate memory for it
		String auxTitle = publicationTypeJSONObject.optString(TAG_PUBLICATION_TITLE, "");
		String auxNid = publicationTypeJSONObject.optString(TAG_PUBLICATION_NID, "");
		List<String> auxUrlPdfList = Util.extractListOfStringsFromJSONArray(publicationTypeJSONObject, TAG_PUBLICATION_PDFS_ARRAY, TAG_PUBLICATION_PDF_URI);
		String auxPdfUrl = auxUrlPdfList.isEmpty() ? "" : auxUrlPdfList.get(0).replace("public://", Webservice.getUrlFiles());
		// The file name comes from the entry's own filename field, not from the URL.
		String auxPdfFileName = Util.extractStringFromJSONArray(publicationTypeJSONObject, TAG_PUBLICATION_PDFS_ARRAY, TAG_PUBLICATION_PDF_FILENAME, "");
		String auxPeriodDate = Util.extractStringFromJSONArray(publicationTypeJSONObject, TAG_PUBLICATION_PERIOD_ARRAY, TAG_PUBLICATION_PERIOD_DATE, "");

		singlePublication.setTitle(auxTitle);
		singlePublication.setNid(auxNid);
		singlePublication.setUrlPDF(auxPdfUrl);
		singlePublication.setPdfFileName(auxPdfFileName);
		singlePublication.setPeriod(auxPeriodDate);
		return singlePublication;
	}
	
	/**
	 * Any change to this read order must be made in writeToParcel as well, or the fields shift.
	 */
	public ClusterPublication(Parcel in) {
		title = in.readString();
		nid = in.readString();
		urlPDF = in.readString();
		pdfFileName = in.readString();
		period = in.readString();
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getNid() {
		return nid;
	}

	public void setNid(String nid) {
		this.nid = nid;
	}

	public String getUrlPDF() {
		return urlPDF;
	}

	public void setUrlPDF(String urlPDF) {
		this.urlPDF = urlPDF;
	}

	public String getPdfFileName() {
		return pdfFileName;
	}

	public void setPdfFileName(String pdfFileName) {
		this.pdfFileName = pdfFileName;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}
	
	@Override
	public int describeContents() {
		// No file descriptors are written, so 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(nid);
		dest.writeString(urlPDF);
		dest.writeString(pdfFileName);
		dest.writeString(period);
	}
	
	public static final Parcelable.Creator<ClusterPublication> CREATOR =
	new Parcelable.Creator<ClusterPublication>() {
		
		@Override
		public ClusterPublication createFromParcel(Parcel source) {
			return new ClusterPublication(source);
		}
		
		@Override
		public ClusterPublication[] newArray(int size) {
			return new ClusterPublication[size];
		}
	};
	
}
