/*
 * Static tab page that only inflates fragment_tab1, leaving attachment to the container to the
 * fragment manager.
 */
package com.selroren.raksaclaim2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.selroren.raksaclaim2.R;

public class TabActiveMyPolicyFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab1, container, false);
    }
}
