/*
 * Shows the FAQ record held by the SDK's preference manager. The heading and an optional link are
 * shown first, and then every question and answer pair is appended to one vertical layout. Queries
 * are flattened, so each content item adds a question view and then an answer view. When no record
 * is stored, the link header is revealed and the link text becomes a fallback message.
 */
package com.dratatix.tvapp.ui.fragment.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratatix.tvapp.R;
import com.evberen.ottsdk.OttSDK;
import com.evberen.ottsdk.model.StaticContent.Content;
import com.evberen.ottsdk.model.StaticContent.Faq;
import com.evberen.ottsdk.model.StaticContent.Query;

public class FAQFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_faq, container, false);

        initFragment(view);

        return view;
    }

    @SuppressLint("SetTextI18n")
    private void initFragment(View v) {

        TextView headingTv = v.findViewById(R.id.fragment_heading);
        TextView linkHeader = v.findViewById(R.id.faq_link_header);
        TextView link = v.findViewById(R.id.faq_link);
        LinearLayout faqLayout = v.findViewById(R.id.faq_ll);

        // Guarded by isAdded() because getContext() is used to theme the views built below.
        if (isAdded()){

            Faq faq = OttSDK.getInstance().getPreferenceManager().getFaq();

            if(faq != null){

                if(!faq.getMainTitle().isEmpty()){
                    headingTv.setText(faq.getMainTitle());
                }

                // The link header is made visible only when a link exists.
                if (!faq.getLink().isEmpty()){
                    linkHeader.setVisibility(View.VISIBLE);
                    link.setText(faq.getLink());
                }

                // The query grouping is not kept: two queries with three and two contents give ten
                // views, alternating question and answer.
                for (Query query: faq.getQueries()){
                    for (Content content: query.getContent()){

                        // A programmatic TextView gets its style only through the themed context,
                        // so each view is wrapped with the question or answer style.
                        TextView question = new TextView(new ContextThemeWrapper(getContext(), R.style.faq_question));
                        question.setText(content.getQuestion());

                        TextView ans = new TextView(new ContextThemeWrapper(getContext(), R.style.faq_ans));
                        ans.setText(content.getAnswer());

                        faqLayout.addView(question);
                        faqLayout.addView(ans);
                    }
                }
            }else {
                linkHeader.setVisibility(View.VISIBLE);
                link.setText("No FAQ found");
            }
        }

    }

}
