package com.brinerex.helicecluster.json;

import com.brinerex.helicecluster.webservice.Webservice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompanyCategory {
	
	public static final String TAG_CAT        = "companies";
	private static final String TAG_CAT_NID   = "nid";
	private static final String TAG_CAT_TIT   = "title";
	private static final String TAG_CAT_IMG   = "images";
	private static final String TAG_EMP       = "vistaEmpresas";
	private static final String TAG_NID_COMP  = "nid_ref";
	private static final String TAG_TITLE_COMP   = "title";
	private static final String TAG_IMG_COMP  = "logo";
	
	private String categoryName, categoryNid, categoryImgUrl;
	private List<CatalogCompJSON> companiesInCategoryList;
	
	/**
	 * A missing title or nid becomes an empty string.
	 */
	public static CompanyCategory fromJSON (JSONObject compCatJSONObj) {
		//We obtain the category
		CompanyCategory newCategory = new CompanyCategory();
		String categoryName = compCatJSONObj.optString(TAG_CAT_TIT, "");
		String categoryNid = compCatJSONObj.optString(TAG_CAT_NID, "");
		String categoryImgUrl;
		String img_compcat = "";
		String logo;
		JSONArray imgCat = compCatJSONObj.optJSONArray(TAG_CAT_IMG);
		// Only the first image entry is used. Without the array, the URL is just the base URL.
		if (imgCat != null) {
			img_compcat = imgCat.optString(0);
		}
		categoryImgUrl = Webservice.getUrlCompanyCategoryLogoUrl() + img_compcat.replace("public://", "/");
		//We list the companies inside category
		JSONArray compArray = compCatJSONObj.optJSONArray(TAG_EMP);
		List<CatalogCompJSON> companiesInThisCategoryList = new ArrayList<CatalogCompJSON>();
		if (compArray != null) {
			// Entries that are not JSON objects are skipped, so the list can be shorter than the
			// array.
			for (int i = 0; i < compArray.length(); i++) {
				JSONObject compObject = compArray.optJSONObject(i);
				if (compObject != null) {
					// optString without a fallback gives "" for a missing key, so each company
					// field is non-null.
					String companyName = compObject.optString(TAG_TITLE_COMP);
					String companyNid = compObject.optString(TAG_NID_COMP);
					logo = compObject.optString(TAG_IMG_COMP);
					// Logos follow the same rule as the category image, with the company logo base
					// URL in front.
					String companyLogoUrl = Webservice.getUrlCompanyLogoUrl() + logo.replace("public://", "/");
					CatalogCompJSON singleCompany = new CatalogCompJSON();
					singleCompany.setTitle(companyName);
					singleCompany.setNid(companyNid);
					singleCompany.setLogo(companyLogoUrl);
					companiesInThisCategoryList.add(singleCompany);
				}
			}
		}
		newCategory.setCategoryName(categoryName);
		newCategory.setCategoryNid(categoryNid);
		newCategory.setCategoryImgUrl(categoryImgUrl);
		newCategory.setCompaniesInCategoryList(companiesInThisCategoryList);
		
		return newCategory;
	}
	
	public String getCategoryName() {
		return categoryName;
	}
	
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	public String getCategoryNid() {
		return categoryNid;
	}
	
	public void setCategoryNid(String categoryNid) {
		this.categoryNid = categoryNid;
	}
	public String getCategoryImgUrl() {
		return categoryImgUrl;
	}
	
	public void setCategoryImgUrl(String categoryImgUrl) {
		this.categoryImgUrl = categoryImgUrl;
	}

	public List<CatalogCompJSON> getCompaniesInCategoryList() {
		return companiesInCategoryList;
	}

	public void setCompaniesInCategoryList(List<CatalogCompJSON> companiesInCategoryList) {
		this.companiesInCategoryList = companiesInCategoryList;
	}
	
}
