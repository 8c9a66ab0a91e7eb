package com.mirorix.vipre.ui.av;

import android.content.Context;

import com.mirorix.vipre.business.R;
import com.mirorix.vipre.db.Package;

/**
 * A item that is added to the threat list. This item can represent a threat
 * found on the device or an attention item that requires the user to attend to
 * an issue.
 * 
 * 
 */
class ScanListItem {

	/**
	 * Stored by both constructors but not read anywhere in this class.
	 */
	final ScanDetailsThreatsAndAttentionListFragment fragment;
	/** The threat application that was found on the device. */
	private final Package threatPackage;
	/**
	 * The attention type if this is an attention item. This will be
	 * {@link AttentionType#NONE} if this object is a threat.
	 */
	private final AttentionType attentionType;

	/**
	 * Constructor.
	 * 
	 * @param fragment
	 *            the {@link ScanDetailsThreatsAndAttentionListFragment}
	 *            controlling the list view
	 * @param pkg
	 *            the package info for a threat that was found on the device
	 */
	public ScanListItem(ScanDetailsThreatsAndAttentionListFragment fragment, Package pkg) {
		this.fragment = fragment;
		// A non-null package is what makes this item a threat; see isThreat.
		this.threatPackage = pkg;
		this.attentionType = AttentionType.NONE;
	}

	/**
	 * Constructor.
	 * 
	 * @param fragment
	 *            the {@link ScanDetailsThreatsAndAttentionListFragment}
	 *            controlling the list view
	 * @param attentionType
	 *            the attention type that describes the attention that is
	 *            required from the user
	 */
	public ScanListItem(ScanDetailsThreatsAndAttentionListFragment fragment, AttentionType attentionType) {
		this.fragment = fragment;
		this.attentionType = attentionType;
		// Attention items have no package, so getThreatPackage returns null for them and callers
		// must check isThreat first.
		this.threatPackage = null;
	}

	public Package getThreatPackage() {
		return threatPackage;
	}

	public AttentionType getAttentionType() {
		return attentionType;
	}

	/**
	 * @param context
	 *            the current {@link Context}
	 * @return the displayable title for this attention item, or
	 *         "UNKNOWN ATTENTION ITEM" if the attentionType is invalid
	 */
	public String getAttentionTitle(Context context) {
		final String attentionItemName;
		// A null attentionType would throw here; the first constructor always sets NONE, which
		// falls to the default.
		switch (attentionType) {
		case SCAN:
			attentionItemName = context.getString(R.string.attention_scan_item);
			break;
		case DEVICE_ADMIN:
			attentionItemName = context.getString(R.string.attention_device_admin_item);
			break;
		case PASSWORD:
			attentionItemName = context.getString(R.string.attention_password_item);
			break;
		case PASSWORD_EXPIRED:
			attentionItemName = context.getString(R.string.attention_password_expired_item);
			break;
		// Reached for NONE, that is for threat items, which have no attention title.
		default:
			attentionItemName = "UNKNOWN ATTENTION ITEM";
			break;
		}
		return attentionItemName;
	}

	/**
	 * @param context
	 *            the current {@link Context}
	 * @return the displayable description for this attention item, or
	 *         "UNKNOWN ATTENTION ITEM DESCRIPTION" if the attentionType is
	 *         invalid
	 */
	public String getAttentionDescription(Context context) {
		final String attentionItemDescription;
		switch (attentionType) {
		case SCAN:
			attentionItemDescription = context.getString(R.string.attention_scan_item_description);
			break;
		case DEVICE_ADMIN:
			attentionItemDescription = context.getString(R.string.attention_device_admin_item_description);
			break;
		// Falls through on purpose so that both password cases share one description.
		case PASSWORD:
		case PASSWORD_EXPIRED:
			// both password descriptions are the same
			attentionItemDescription = context.getString(R.string.attention_password_item_description);
			break;
		// Reached for NONE, as in getAttentionTitle.
		default:
			attentionItemDescription = "UNKNOWN ATTENTION ITEM DESCRIPTION";
			break;
		}
		return attentionItemDescription;
	}

	/** @return true if this is an application threat */
	public boolean isThreat() {
		// Decided by the package alone, not by attentionType, so an attention item built with a
		// null type is still not a threat.
		return threatPackage != null;
	}
}
