/*
 * Fragment that shows one text label: it inflates the fragment_emotion layout and fills its tv
 * view with the string that args holds under "Interge".
 */
package com.velrefen.view.input;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrefen.R;
import com.velrefen.fragment.BaseFragment;

public class FragmentEmotion extends BaseFragment {

    public FragmentEmotion() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_emotion, null);
        TextView tv = (TextView) view.findViewById(R.id.tv);
        tv.setText(args.getString("Interge"));
        return view;
    }
}
