package com.garlalin.fetch.database;

/**
 * Enum containing attributes for various elements to be parsed from the format of the VAST Ad
 */
public enum FormatAttribute{

	// scripts unique attributes
	COMPANION_HOST("companion_host"), COMP_CLICK_THROUGH("comp_click_through"),
	COMPANION_CACHE("companion_cache"),

	// q&a unique attributes
	QUESTION("question"), ANSWER("answer"),
	HINT("hint"), FIRST_OPTION("firstOption"), SECOND_OPTION("secondOption"),
	THIRD_OPTION("thirdOption"), FOURTH_OPTION("fourthOption"), OPTION_ONE_STATE("isOptionOneCorrect"),
	OPTION_TWO_STATE("isOptionTwoCorrect"), OPTION_THREE_STATE("isOptionThreeCorrect"),
	OPTION_FOUR_STATE("isOptionFourCorrect"),

	// common attributes
	END_CARD_URL("endCardURL"), VISIT_ADVERTISER_TEXT("visitAdvText"),
	WNE_QA_URL("qaPageURL");

	/**
	 * Each constant carries the attribute name it is looked up by when parsing; renaming a
	 * constant is harmless, but changing its string breaks the lookup.
	 */
	private final String attr;
	private FormatAttribute(String attrib){
		attr = attrib;
	}

	/**
	 * Returns the raw attribute name, matched exactly, so case matters, e.g. "firstOption".
	 */
	public String getAttribute(){
		return attr;
	}
}
