/*
 * Describes a to-do preset for a pet: the constructor takes an option type and immediately derives
 * a display title and a default repeat frequency from it, after which the three values are only
 * read through getters and never change.
 */
package com.galmezo.petpartner.models;

public class ToDoOption {
    public enum OptionType {
        GIVE_MEDICATION,
        VACCINATION,
        ANNUAL_EXAM,
        BUY_FOOD,
        GROOMING,
        OTHER
    }

    private OptionType optionType;
    private String title;
    private Note.RepeatFrequency repeatFrequency;

    public ToDoOption(OptionType ot) {
        optionType = ot;
        initializeOptionFromType(optionType);
    }

    /**
     * Each of the six types sets both fields, e.g. GROOMING gives the title Grooming repeating
     * every SixWeeks and OTHER gives no repeat; a null type throws NullPointerException at the
     * switch.
     */
    private void initializeOptionFromType(OptionType type) {
        switch (type) {
            case GIVE_MEDICATION:
                title = "Give Medication";
                repeatFrequency = Note.RepeatFrequency.Monthly;
                break;
            case VACCINATION:
                title = "Vaccination";
                repeatFrequency = Note.RepeatFrequency.Yearly;
                break;
            case ANNUAL_EXAM:
                title = "Annual Exam";
                repeatFrequency = Note.RepeatFrequency.Yearly;
                break;
            case BUY_FOOD:
                title = "Buy Food";
                repeatFrequency = Note.RepeatFrequency.Monthly;
                break;
            case GROOMING:
                title = "Grooming";
                repeatFrequency = Note.RepeatFrequency.SixWeeks;
                break;
            case OTHER:
                title = "Other";
                repeatFrequency = Note.RepeatFrequency.None;
                break;
        }
    }

    public Note.RepeatFrequency getRepeatFrequency() {
        return repeatFrequency;
    }

    public String getTitle() {
        return title;
    }

    public OptionType getOptionType() {
        return optionType;
    }
}
