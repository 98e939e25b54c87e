/*
 * Builds each participant row from a PersonResult: name and position name as text, and the head
 * image loaded through the application from the person's icon value. Rows are recycled through
 * convertView.
 */
package com.branoro.schedule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.commonui.CommonApplication;
import com.branoro.schedule.R;
import com.branoro.schedule.rest.result.PersonResult;

/**
 * Participant rows: head image, name, position.
 */
public class PersonAdapter extends MdBaseAdapter<PersonResult> {
    private final Context context;

    public PersonAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against parent without attaching, so the row gets the list's layout params
            // while the list itself adds it.
            convertView = LayoutInflater.from(context).inflate(R.layout.view_adapter_person, parent, false);
        }
        PersonResult person = getItem(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(person.getName());
        ((TextView) convertView.findViewById(R.id.remark_tv)).setText(person.getPositionName());
        // The image is keyed by the icon field here, unlike PersonImgAdapter, which passes the
        // uid.
        CommonApplication.getApp().loadHeadImage((ImageView) convertView.findViewById(R.id.image), person.getIcon(), null);
        return convertView;
    }
}
