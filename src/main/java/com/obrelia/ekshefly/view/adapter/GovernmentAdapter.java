/*
 * Feeds a list of strings to an adapter view, building one styled, centred TextView per position.
 * getCount returns the list size, and getView inflates the platform dropdown-item layout, restyles
 * it and sets the string at that index. getItem and getItemId return fixed values (null and 0)
 * rather than anything taken from the list.
 */
package com.obrelia.ekshefly.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrelia.ekshefly.R;

import java.util.List;

public class GovernmentAdapter extends BaseAdapter {
    Context context;
    List<String> governments;
    LayoutInflater inflter;

    public GovernmentAdapter(Context applicationContext, List<String> governments) {
        this.context = applicationContext;
        this.governments = governments;
        inflter = (LayoutInflater.from(applicationContext));
    }

    @Override
    public int getCount() {
        return governments.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // A new view is inflated on every call, so the recycled view argument is never reused and
        // each row gets a fresh copy of the styles set below.
        TextView mTextView = (TextView) inflter.inflate(android.R.layout.simple_spinner_dropdown_item,null);
        mTextView.setTextColor(Color.BLACK);
        mTextView.setTextSize(16);
        mTextView.setPadding(5, 10, 5, 10);
        mTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        Typeface typeface = ResourcesCompat.getFont(context, R.font.din_next_lt_w32_medium);
        mTextView.setTypeface(typeface);
        mTextView.setBackgroundResource(R.drawable.my_text_border);

        mTextView.setText(governments.get(i));
        return mTextView;
    }
}
