package com.belnevik.danjuan.core.setup;

import com.belnevik.danjuan.core.account.AccountManager;
import com.belnevik.danjuan.db.DanjuanDbHelper;
import com.belnevik.danjuan.util.AppContextHolder;

/**
 * Opens the local database and loads the saved account before anything reads them.
 */
public class CoreSetup {

    public static void init() {
        DanjuanDbHelper.getDaoMaster(AppContextHolder.getContext());
        AccountManager.getInstance();
    }
}
