/*
 * Builds a contact screen from the ContactUs record held by the SDK's preference manager. It fills
 * the heading and subheading, then lays out up to two columns of contact rows. The first contact
 * detail fills the left title and left table, and the second fills the right ones. Each Text entry
 * of a detail becomes one inflated row, with the country name on the left and the contact on the
 * right. When no record is stored, only the subheading changes, to a fallback message.
 */
package com.dratatix.tvapp.ui.fragment.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.dratatix.tvapp.R;
import com.evberen.ottsdk.OttSDK;
import com.evberen.ottsdk.model.StaticContent.ContactDetail;
import com.evberen.ottsdk.model.StaticContent.ContactUs;
import com.evberen.ottsdk.model.StaticContent.Text;

public class ContactUsFragment extends Fragment{

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_contact_us, container, false);

        // The view is filled before it is returned, so the first frame already shows the SDK data.
        initFragment(view);

        return view;
    }

    @SuppressLint("SetTextI18n")
    private void initFragment(View v) {

        TextView headingTv = v.findViewById(R.id.fragment_heading);
        TextView subHeadingTv = v.findViewById(R.id.fragment_sub_heading);
        TextView leftTitle = v.findViewById(R.id.contact_detail_title_left);
        TextView rightTitle = v.findViewById(R.id.contact_detail_title_right);
        TableLayout tableLayoutLeft = v.findViewById(R.id.table_layout_left);
        TableLayout tableLayoutRight = v.findViewById(R.id.table_layout_right);

        // Population runs only while the fragment is attached, because the rows are inflated from
        // getActivity(); otherwise every widget keeps its layout default.
        if(isAdded()){
            ContactUs contactUs = OttSDK.getInstance().getPreferenceManager().getContactUs();
            if (contactUs != null){
                // An empty title leaves the layout's default heading text in place, and the same
                // rule applies to the subtitle and both column titles.
                if (!contactUs.getMainTitle().isEmpty()){
                    headingTv.setText(contactUs.getMainTitle());
                }
                if(!contactUs.getSubTitle().isEmpty()){
                    subHeadingTv.setText(contactUs.getSubTitle());
                }

                // Every detail is visited, but only indexes 0 and 1 draw anything; with three
                // details, the third is skipped.
                for (int i = 0; i < contactUs.getContactDetails().size(); i ++){

                    if (i == 0){

                        if (!((ContactDetail) contactUs.getContactDetails().get(i)).getTitle().isEmpty()){
                            leftTitle.setText(((ContactDetail) contactUs.getContactDetails().get(i)).getTitle());
                        }

                        // Each Text entry appends one row in list order, so a detail with two
                        // entries gives two rows in the left table.
                        for (int j = 0 ; j < ((ContactDetail) contactUs.getContactDetails().get(i)).getText().size(); j ++){
                            // The row is inflated with no parent, so the table supplies its layout
                            // params when it is added below.
                            @SuppressLint("InflateParams") View tableRow = LayoutInflater.from(getActivity())
                                    .inflate(R.layout.layout_table_row_contact_us, null);

                            TextView txtLeft = tableRow.findViewById(R.id.left_text);
                            txtLeft.setText(((Text) ((ContactDetail) contactUs.getContactDetails().get(i)).getText().get(j)).getCountryName());

                            TextView txtRight = tableRow.findViewById(R.id.right_text);
                            txtRight.setText(((Text) ((ContactDetail) contactUs.getContactDetails().get(i)).getText().get(j)).getContact());

                            tableLayoutLeft.addView(tableRow);
                        }
                    }

                    // The second detail gets the same treatment as the first, but targets the
                    // right-hand title and table.
                    if (i == 1){

                        if (!((ContactDetail) contactUs.getContactDetails().get(i)).getTitle().isEmpty()){
                            rightTitle.setText(((ContactDetail) contactUs.getContactDetails().get(i)).getTitle());
                        }

                        for (int j = 0 ; j < ((ContactDetail) contactUs.getContactDetails().get(i)).getText().size(); j ++){
                            @SuppressLint("InflateParams") View tableRow = LayoutInflater.from(getActivity())
                                    .inflate(R.layout.layout_table_row_contact_us, null);

                            TextView txtLeft = tableRow.findViewById(R.id.left_text);
                            txtLeft.setText(((Text) ((ContactDetail) contactUs.getContactDetails().get(i)).getText().get(j)).getCountryName());

                            TextView txtRight = tableRow.findViewById(R.id.right_text);
                            txtRight.setText(((Text) ((ContactDetail) contactUs.getContactDetails().get(i)).getText().get(j)).getContact());

                            tableLayoutRight.addView(tableRow);
                        }
                    }
                }
            }else {
                // This runs only when no record is stored; a record with an empty detail list just
                // leaves both tables empty.
                subHeadingTv.setText("No Details found");
            }
        }
    }
}
