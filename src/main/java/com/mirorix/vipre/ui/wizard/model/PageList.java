package com.mirorix.vipre.ui.wizard.model;

import java.util.ArrayList;

/**
 * The pages of a wizard, in order.
 */
public class PageList extends ArrayList<WizardPage> {

	/**
	 * Keeps the argument order; WizardModel walks this order to save, restore and find pages.
	 */
	public PageList(WizardPage... pages) {
		for (WizardPage page : pages) {
			add(page);
		}
	}
}
