/*
 * Pages through PDF entries, creating one PdfDisplayFragment per entry from its url and type. The
 * list is held by reference, so the page count follows whatever the list holds.
 */
package com.branoro.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.branoro.activity.PdfDisplayActivity;
import com.branoro.fragment.PdfDisplayFragment;

import java.util.ArrayList;

public class PdfViewPageAdapter extends FragmentPagerAdapter {
    private ArrayList<PdfDisplayActivity.PdfEntity> pdfEntitys;

    public PdfViewPageAdapter(FragmentManager fm, ArrayList<PdfDisplayActivity.PdfEntity> pdfEntitys) {
        super(fm);
        this.pdfEntitys = pdfEntitys;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when its FragmentManager holds no fragment for the
        // position yet.
        PdfDisplayActivity.PdfEntity pdfEntity = pdfEntitys.get(position);
        return PdfDisplayFragment.newInstance(pdfEntity.url, pdfEntity.type);
    }

    @Override
    public int getCount() {
        return pdfEntitys.size();
    }

}
