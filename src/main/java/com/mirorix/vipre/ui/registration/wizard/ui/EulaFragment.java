/*
 * Wizard page fragment that shows a link to the licence text and a checkable list of the
 * MultiChoicePage's choices. onCreate looks up the page by its "key" argument through the
 * activity's PageFragmentCallbacks and copies the page's choices into a list. onCreateView binds
 * that list to the ListView and wires EulaItemClickListener to record selections in the page data.
 * A restorer posted to the main thread then re-checks any choice already saved in that data.
 */
package com.mirorix.vipre.ui.registration.wizard.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirorix.vipre.business.R;
import com.mirorix.vipre.ui.BaseFragment;
import com.mirorix.vipre.ui.wizard.model.MultiChoicePage;
import com.mirorix.vipre.ui.wizard.ui.PageFragmentCallbacks;
import com.mirorix.vipre.utils.WebServiceUtils;

import java.util.ArrayList;
import java.util.List;

public class EulaFragment extends BaseFragment {

	private PageFragmentCallbacks callbacks;
	MultiChoicePage page;
	/**
	 * Raw list of choice strings, shared with the click listener and the restorer by index, so its
	 * order must match the adapter's positions.
	 */
	List choices;
	private String pageKey;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		pageKey = getArguments().getString("key");
		page = (MultiChoicePage) callbacks.getStep(pageKey);

		MultiChoicePage fixedChoicePage = page;
		choices = new ArrayList();
		for (int i = 0; i < fixedChoicePage.getChoiceCount(); i++) {
			choices.add(fixedChoicePage.getChoice(i));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_wizard_page_eula,
				container, false);
		((TextView) rootView.findViewById(android.R.id.title)).setText(page
				.getTitle());
		final TextView eulaTxt = (TextView) rootView
				.findViewById(R.id.eula_link_txt);
		// Turns the text view into a link to the URL held in the eula_url resource.
		WebServiceUtils.linkify(eulaTxt, getString(R.string.eula_url));

		final ListView listView = (ListView) rootView
				.findViewById(android.R.id.list);

		listView.setAdapter(new ArrayAdapter(getActivity(),
				R.layout.simple_list_item_multiple_choice, android.R.id.text1,
				choices));

		// 2 is ListView.CHOICE_MODE_MULTIPLE, so each row toggles its check on its own.
		listView.setChoiceMode(2);
		listView.setOnItemClickListener(new EulaItemClickListener(this, listView));

		// Posted rather than run at once, so the saved selection is restored only after
		// onCreateView has returned.
		new Handler().post(new EulaSelectionRestorer(this, listView));

		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (!(activity instanceof PageFragmentCallbacks)) {
			throw new ClassCastException(
					"Activity must implement PageFragmentCallbacks");
		}

		callbacks = (PageFragmentCallbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		callbacks = null;
	}
}
