/*
 * Keeps one shared instance that wraps the SearchDao from DaoFactory, so every caller gets the
 * same DAO through getService.
 */
package com.fenvolio.wxapp.v2.campus.api;

import android.content.Context;

import com.fenvolio.wxapp.v2.campus.database.DaoFactory;
import com.fenvolio.wxapp.v2.campus.database.SearchDao;

public class CampusManager {

	private final String tag = this.getClass().getSimpleName();
	private static CampusManager instance;

	private SearchDao service;

	private CampusManager(Context context) {
		service = DaoFactory.getSearchDao(context);

	}

	/**
	 * The context is used only on the first call, which builds the DAO; later calls return the
	 * existing instance and ignore their argument.
	 */
	public static CampusManager getInstance(Context context) {
		if (instance == null) {
			instance = new CampusManager(context);
		}
		return instance;
	}

	public SearchDao getService(){
		return service;
	}

}
