package com.galmezo.petpartner.view.fragments.insurance.market;

/**
 * The copy of the insurance education screen: a title, what pet insurance is, and the three
 * "how it works" steps. An empty step is hidden.
 */
public enum EducationContent {
	DEFAULT("Protect your pet's health",
			"Pet insurance pays back part of your vet bills when your pet has an accident or gets sick.",
			"After the visit, send the bill to your insurer.",
			"Take your pet to any licensed vet, including your own clinic.",
			"Your insurer pays back part of the bill, after your deductible.");

	private final String title;
	private final String whatIsPetInsurance;
	private final String fileAClaim;
	private final String receiveTreatment;
	private final String getReimbursed;

	EducationContent(String title, String whatIsPetInsurance, String fileAClaim, String receiveTreatment, String getReimbursed) {
		this.title = title;
		this.whatIsPetInsurance = whatIsPetInsurance;
		this.fileAClaim = fileAClaim;
		this.receiveTreatment = receiveTreatment;
		this.getReimbursed = getReimbursed;
	}

	public String getTitle() { return title; }

	public String getWhatIsPetInsurance() { return whatIsPetInsurance; }

	public String getFileAClaim() { return fileAClaim; }

	public String getReceiveTreatment() { return receiveTreatment; }

	public String getGetReimbursed() { return getReimbursed; }
}
