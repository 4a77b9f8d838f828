/*
 * Bundles the drawable and color resource IDs for the insurance education header, with a single
 * DEFAULT style; each getter returns its ID unchanged.
 */
package com.galmezo.petpartner.view.fragments.insurance.market;

import com.galmezo.petpartner.R;

/** The education screen's header art: header image, app bar background and the step icons. */
public enum HeaderStyle {
	/**
	 * Arguments follow the constructor order header, app bar, treatment, claim, reimbursed. That
	 * puts the treatment icon before the claim icon, the reverse of EducationContent's text order.
	 */
	DEFAULT(R.drawable.ic_insurance_education, R.color.purple50, R.drawable.ic_med_icon, R.drawable.ic_provider_letter, R.drawable.ic_stack_coins);

	private final int headerImage;
	private final int appBarBackground;
	private final int receiveTreatmentIcon;
	private final int fileClaimIcon;
	private final int getReimbursedIcon;

	HeaderStyle(int headerImage, int appBarBackground, int receiveTreatmentIcon, int fileClaimIcon, int getReimbursedIcon) {
		this.headerImage = headerImage;
		this.appBarBackground = appBarBackground;
		this.receiveTreatmentIcon = receiveTreatmentIcon;
		this.fileClaimIcon = fileClaimIcon;
		this.getReimbursedIcon = getReimbursedIcon;
	}

	public int getHeaderImage() { return headerImage; }

	public int getAppBarBackground() { return appBarBackground; }

	public int getReceiveTreatmentIcon() { return receiveTreatmentIcon; }

	public int getFileClaimIcon() { return fileClaimIcon; }

	public int getGetReimbursedIcon() { return getReimbursedIcon; }
}
