/*
 * Fragment that inflates the fragment_web layout and keeps the inflated view in a field;
 * setPosition returns the same instance so calls can be chained.
 */
package com.drarivio.ebookconverter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarivio.djvutopdfconverter.R;

public class WebFragment extends Fragment {
    private int position = 0;
    private View view;

    public WebFragment setPosition(int position) {
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_web, container, false);
        return view;
    }


}
