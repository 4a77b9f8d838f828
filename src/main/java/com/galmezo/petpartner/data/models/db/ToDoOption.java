/*
 * Builds a preset to-do entry from an OptionType, giving it a fixed title and a default repeat
 * frequency. The constructor stores the type, then a switch maps it to one of the title constants
 * and a Note.RepeatFrequency value. Nothing changes these afterwards, since there are no setters.
 */
package com.galmezo.petpartner.data.models.db;

/**
 * A class that encapsulates some default to-do options
 */
public class ToDoOption {
    private OptionType optionType;
    private String title;
    private Note.RepeatFrequency repeatFrequency;

    /**
     * These are instance fields, yet they are already set when the constructor calls
     * initializeOptionFromType, because field initializers run before the constructor body.
     */
    public final String TITLE_GIVE_MEDICATION = "Give Medication";
    public final String TITLE_VACCINATION = "Vaccination";
    public final String TITLE_ANNUAL_EXAM = "Annual Exam";
    public final String TITLE_GROOMING = "Grooming";
    public final String TITLE_BUY_FOOD = "Buy Food";
    public final String TITLE_BUY_OTHER = "Other";
    public static final String TITLE_DISCOVER_INSURANCE = "Discover Insurance";

    /**
     * A null optionType throws NullPointerException at the switch.
     */
    public ToDoOption(OptionType optionType) {
        this.optionType = optionType;

        initializeOptionFromType(optionType);
    }

    private void initializeOptionFromType(OptionType optionType) {
        // Every OptionType value has a case, so title and repeatFrequency are always set. For
        // example, GROOMING gives "Grooming" with SixWeeks, while OTHER and INSURANCE get None.
        switch (optionType) {
            case GIVE_MEDICATION:
                title = TITLE_GIVE_MEDICATION;
                repeatFrequency = Note.RepeatFrequency.Monthly;
                break;
            case VACCINATION:
                title = TITLE_VACCINATION;
                repeatFrequency = Note.RepeatFrequency.Yearly;
                break;
            case ANNUAL_EXAM:
                title = TITLE_ANNUAL_EXAM;
                repeatFrequency = Note.RepeatFrequency.Yearly;
                break;
            case GROOMING:
                title = TITLE_GROOMING;
                repeatFrequency = Note.RepeatFrequency.SixWeeks;
                break;
            case BUY_FOOD:
                title = TITLE_BUY_FOOD;
                repeatFrequency = Note.RepeatFrequency.Monthly;
                break;
            case OTHER:
                title = TITLE_BUY_OTHER;
                repeatFrequency = Note.RepeatFrequency.None;
                break;
            case INSURANCE:
                title = TITLE_DISCOVER_INSURANCE;
                repeatFrequency = Note.RepeatFrequency.None;
                break;
        }
    }

    /**
     * A new constant also needs a case in initializeOptionFromType; without one, its title and
     * repeatFrequency stay null.
     */
    public enum OptionType {
        GIVE_MEDICATION,
        VACCINATION,
        ANNUAL_EXAM,
        BUY_FOOD,
        GROOMING,
        OTHER,
        INSURANCE,
    }

    public OptionType getOptionType() {
        return optionType;
    }

    public Note.RepeatFrequency getRepeatFrequency() {
        return repeatFrequency;
    }

    public String getTitle() {
        return title;
    }
}
