/*
 * Holds the views of one file-list row and fills them from a File. Directories get a folder icon,
 * an arrow and a whole-row click; regular files get a checkbox in the given state, a thumbnail or
 * type icon, their size, and the click listener on both row and checkbox. Name, date and size text
 * are set in every case.
 */
package com.lanritor.fileexplorer;

import android.net.Uri;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.lanritor.file.R;

import java.io.File;

class FileItemViewHolder {

    private View rootView;
    private TextView nameView;
    private TextView dateView;
    private TextView sizeView;
    private SimpleDraweeView iconView;
    CheckBox checkBox;
    private ImageView operatorView;

    FileItemViewHolder(View view) {
        this.rootView = view;
        nameView = (TextView) view.findViewById(R.id.file_name);
        dateView = (TextView) view.findViewById(R.id.file_date);
        sizeView = (TextView) view.findViewById(R.id.file_size);
        iconView = (SimpleDraweeView) view.findViewById(R.id.file_icon);
        checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        operatorView = (ImageView) view.findViewById(R.id.file_operator);
        //为了让点击事件可以整个rootView收到,而不是由checkbox接收
        checkBox.setFocusable(false);
        checkBox.setFocusableInTouchMode(false);
    }

    /**
     * Each branch sets every visibility and padding the other one changes, so a row shows
     * correctly whatever kind it showed before; a path that is neither directory nor file, such as
     * one deleted since listing, only gets its texts updated.
     */
    void bind(File file, boolean isChecked, SafeClickListener clickListener){
        if (file.isDirectory()) {
            iconView.setImageURI(Uri.parse("res:///" + R.drawable.folder_icon_share));
            checkBox.setVisibility(View.INVISIBLE);
            sizeView.setVisibility(View.INVISIBLE);
            operatorView.setImageResource(R.drawable.details_arrow_icon);
            operatorView.setVisibility(View.VISIBLE);
            nameView.setPadding(0, 0, 20, 0);
            rootView.setOnClickListener(clickListener);
        } else if (file.isFile()) {
            checkBox.setChecked(isChecked);
            checkBox.setVisibility(View.VISIBLE);
            if (FileUtils.isImageFile(file.getName())){
                // Image files load a 30dp thumbnail from disk, decoded at reduced size, with the
                // photo drawable shown while loading and on failure.
                FrescoImageBuilder.create()
                        .placeholder(R.drawable.photo)
                        .error(R.drawable.photo)
                        .resize(AndroidUtils.dipToPx(30.0F),AndroidUtils.dipToPx(30.0F))
                        .uri(Uri.fromFile(file))
                        .into(iconView).show();
            } else {
                FrescoImageBuilder.create()
                        .resource(FileUtils.getFileIconRes(file.getName()))
                        .into(iconView).show();
            }
            operatorView.setImageResource(R.drawable.folder_cell_right_button);
            operatorView.setVisibility(View.GONE);
            sizeView.setVisibility(View.VISIBLE);
            nameView.setPadding(0, 0, 80, 0);
            checkBox.setOnClickListener(clickListener);
            rootView.setOnClickListener(clickListener);
        }
        nameView.setText(file.getName());
        // lastModified milliseconds are passed as a decimal string; a missing file yields 0.
        dateView.setText(DateUtils.formatDateHourMinute(String.valueOf(file.lastModified())));
        sizeView.setText(String.valueOf(file.length()));
        // formatFileSize renders the byte count with a unit for the current locale, e.g. 1536
        // bytes shows as about 1.5 kB.
        sizeView.setText(Formatter.formatFileSize(AppHelper.application, file.length()));
    }

}
