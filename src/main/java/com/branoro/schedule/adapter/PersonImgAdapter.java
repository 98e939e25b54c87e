/*
 * Turns a list of uid strings into image-and-name cells, resolving each uid to a user through the
 * application. Rows are recycled through convertView.
 */
package com.branoro.schedule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.model.UserInfo;
import com.branoro.schedule.R;

/**
 * The participants strip: head image and name of each uid.
 */
public class PersonImgAdapter extends MdBaseAdapter<String> {
    private final Context context;

    public PersonImgAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_adapter_person_img, parent, false);
        }
        String uid = getItem(position);
        // When the application knows no user for this uid, the raw uid is shown as the name
        // instead.
        UserInfo user = CommonApplication.getApp().getUserByUid(uid);
        ((TextView) convertView.findViewById(R.id.name)).setText(user != null ? user.getCn() : uid);
        // The head image is requested with the uid itself, whether or not a user was found.
        CommonApplication.getApp().loadHeadImage((ImageView) convertView.findViewById(R.id.image), uid, null);
        return convertView;
    }
}
