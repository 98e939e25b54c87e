/*
 * Lets the user pick contacts from the stored contact list and returns their addresses to the
 * caller. onCreate loads the DataStore addresses and drops entries with no valid email. Each
 * remaining entry gets a pinyin key, and the list is sorted with PinyinComparator. The sidebar is
 * then built from the sorted first letters, and rows are shown through ContactsAdapter, which
 * shares the same mDatas list. Row taps toggle a checked flag and keep mSelected and the "添加(n)"
 * counter in step. The right text finishes with RESULT_OK and the checked addresses encoded under
 * EXTRA_ADDRESSES.
 */
package com.melletix.k9.midea;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.doodle.android.chips.util.Common;
import com.melletix.k9.R;
import com.melletix.k9.mail.Address;
import com.melletix.k9.midea.jpinyin.PinyinFormat;
import com.melletix.k9.midea.jpinyin.PinyinHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ContactActivity extends AppCompatActivity {
    /** The result: the checked contacts' addresses, as Address.toEncodedString writes them. */
    public static final String EXTRA_ADDRESSES = "addresses";
    StickyListHeadersListView mContactsList;
    private Sidebar mSidebar;
    private TextView mDialog;

    /**
     * Shared by reference with mAdapter, so initDatas can fill it after the adapter is built.
     */
    private ArrayList<ContactSortModel> mDatas = new ArrayList<>();
    ContactsAdapter mAdapter;
    private View mBack;
    private TextView mTitle;
    private TextView mRight;
    /**
     * Holds the checked rows in the order they were checked; its size is the number in the title
     * counter.
     */
    private ArrayList<ContactSortModel> mSelected = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.toolBarColor));
        setContentView(R.layout.mail_activity_contact);
        mContactsList = (StickyListHeadersListView) findViewById(R.id.lv_contacts);
        mSidebar = (Sidebar) findViewById(R.id.sidebar);
        mDialog = (TextView) findViewById(R.id.dialog_tv);
        mBack = findViewById(R.id.lly_back);
        mRight = (TextView) findViewById(R.id.text_right);
        mTitle = (TextView) findViewById(R.id.text_title);
        mTitle.setText("常用联系人");
        mRight.setVisibility(View.VISIBLE);
        mRight.setText("添加(0)");
        // The adapter is created before initDatas, which attaches it to the list, and initSidebar
        // runs afterwards because it reads the sorted letters.
        mAdapter = new ContactsAdapter(this, mDatas);
        initDatas();
        initSidebar(mDatas);
        mContactsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClick(parent,view,position,id);
            }
        });
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightTextClick();
            }
        });
    }

    /**
     * If nothing is checked, an empty address array is encoded and the result is still RESULT_OK.
     */
    final void rightTextClick()
    {
        Intent data = new Intent();
        Address[] addresses = new Address[mSelected.size()];
        for (int i = 0; i < addresses.length; i++) {
            String name = mSelected.get(i).getSortModel().getName();
            addresses[i] = new Address(mSelected.get(i).getNumber(), TextUtils.equals(name, mSelected.get(i).getNumber()) ? null : name);
        }
        data.putExtra(EXTRA_ADDRESSES, Address.toEncodedString(addresses));
        setResult(RESULT_OK, data);
        finish();
    }

    final void itemClick(AdapterView<?> parent, View view, int position, long id) {
        ContactSortModel item = mAdapter.getItem(position);
        // The flag lives on the shared model, so notifyDataSetChanged below redraws the row's
        // checkbox from it.
        item.setChecked(!item.isChecked());
        // A newly checked item is appended once; in the other case it is removed from mSelected.
        if(item.isChecked() && !mSelected.contains(item)) mSelected.add(item);
        else mSelected.remove(item);
        mRight.setText("添加(" + mSelected.size() + ")");
        mAdapter.notifyDataSetChanged();
    }

    private void initDatas() {
        List<Address> adderss = DataStore.getInstance().getContactAddressList();
        for (Address item : adderss) {
            // Null entries, empty addresses and strings that fail the email check are skipped, so
            // every row has a usable address.
            if(item == null || TextUtils.isEmpty(item.getAddress()) || !Common.isValidEmail(item.getAddress())) continue;
            ContactSortModel mModule = new ContactSortModel();
            mModule.setNumber(item.getAddress());
            SortModel np = new SortModel();
            np.setName(TextUtils.isEmpty(item.getPersonal()) ? item.getAddress() : item.getPersonal());
            // The pinyin of the trimmed name, without tones and in upper case, is the sort key.
            // Its first character becomes the row's section letter; for example, "ZHANG" gives
            // "Z".
            String pinyin = PinyinHelper.convertToPinyinString(np.getName().trim(), "", PinyinFormat.WITHOUT_TONE)
                    .toUpperCase();
            String letters = "";
            // An empty pinyin string leaves letters as "", which getLetter later maps to "#".
            if(!TextUtils.isEmpty(pinyin) && pinyin.length() > 0) letters = pinyin.substring(0, 1);
            np.setLetters(letters);
            np.setPinyin(pinyin);
            mModule.setSortModel(np);
            mDatas.add(mModule);
        }
        Collections.sort(mDatas, new Comparator<ContactSortModel>() {
            @Override
            public int compare(ContactSortModel lhs, ContactSortModel rhs) {
                PinyinComparator comparator = new PinyinComparator();
                return comparator.compare(lhs.getSortModel(), rhs.getSortModel());
            }
        });
        //联系人数据初始化列表
        mContactsList.setAdapter(mAdapter);
    }

    /**
     * Collects each distinct section in sorted list order, so the sidebar shows the letters top to
     * bottom in the order the rows appear.
     */
    private void initSidebar(ArrayList<ContactSortModel> datas) {
        java.util.List<String> sections = new ArrayList<>();
        for (ContactSortModel module : datas) {
            String letters = getLetter(module.getSortModel().getLetters());
            if(!sections.contains(letters)) sections.add(letters);
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                dip2px(getBaseContext(), 30), dip2px(getBaseContext(), 20) * sections.size());
        lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        mSidebar.setLayoutParams(lp);
        mSidebar.setLetter(sections.toArray(new String[]{}));

        mSidebar.setOnTouchingChangedListener(new Sidebar.OnTouchingChangedListener() {

            @Override
            public void onTouchingChanged(String s) {
                int position = mAdapter.getPositionForSection(s);
                // A letter with no matching row returns -1 and leaves the list where it is; "#"
                // always jumps to the top.
                if (position != -1) {
                    mContactsList.setSelection(position);
                }

            }
        });
        mSidebar.setDialog(mDialog);
    }


    /**
     * Empty input or a first character that is not a letter gives "#". For example, "9" and ""
     * both give "#", while "Z" stays "Z".
     */
    private String getLetter(String str) {
        String sc = "#";
        if(!TextUtils.isEmpty(str)) {
            sc = str.substring(0, 1);
            if (!Character.isLetter(sc.charAt(0))) {
                sc = "#";
            }
        }
        return sc;
    }

    private int dip2px(Context context, float dip) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 before truncating rounds to the nearest pixel: 30dp at density 2.75 is 82.5,
        // plus 0.5 is 83.
        return (int) (dip * displayMetrics.density + 0.5F);
    }

}
