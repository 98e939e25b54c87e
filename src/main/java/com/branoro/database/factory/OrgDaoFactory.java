/*
 * Hands callers the single OrganizationUserDao instance, which is created when that class loads.
 */
package com.branoro.database.factory;

import android.content.Context;

import com.branoro.database.dao.OrganizationUserDao;

/**
 * Hands out the organization DAOs.
 */
public class OrgDaoFactory {

    public static OrganizationUserDao getUserDao(Context context) {
        // Nothing new is made here, so every caller shares that same DAO.
        return OrganizationUserDao.getInstance();
    }
}
