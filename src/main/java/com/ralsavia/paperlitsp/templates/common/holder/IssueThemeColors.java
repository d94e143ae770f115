/*
 * Defines the slot contract that ThemeColorsBinder reads: each getter returns a colour resource
 * id, and 0 means the slot is not themed. Subclasses override only the slots they colour, so a
 * slot added here defaults to leaving its view untouched in every theme that does not override it.
 */
package com.ralsavia.paperlitsp.templates.common.holder;

/**
 * Colour resources for the views of an issue holder, one slot per themed view. A slot that a theme
 * leaves at 0 keeps the view's own colour.
 */
public abstract class IssueThemeColors {

    /** Background of the element at the given position. */
    public int getBackgroundColorRes(int colorIndex) {
        // colorIndex is the position that ThemeColorsBinder.bind receives, so a theme can vary the
        // background per row, as SplitThemeColors does.
        return 0;
    }

    /** Detail background. */
    public int getColorSlotARes() {
        return 0;
    }

    /** Issue name text. */
    public int getColorSlotCRes() {
        return 0;
    }

    /** Publication name text. */
    public int getColorSlotDRes() {
        return 0;
    }

    /** Description text. */
    public int getColorSlotERes() {
        return 0;
    }

    /** Page number text. */
    public int getColorSlotFRes() {
        return 0;
    }

    /** Price text. */
    public int getColorSlotGRes() {
        return 0;
    }

    /** Price background. */
    public int getColorSlotHRes() {
        return 0;
    }

    /** Action button text. */
    public int getColorSlotIRes() {
        return 0;
    }

    /** Action button background. */
    public int getColorSlotJRes() {
        return 0;
    }

    /** Delete selection icon tint. */
    public int getColorSlotKRes() {
        return 0;
    }

    /** Table of contents button tint. */
    public int getColorSlotLRes() {
        return 0;
    }

    /** Preview button tint. */
    public int getColorSlotMRes() {
        return 0;
    }

    /** Preview button background. */
    public int getColorSlotNRes() {
        return 0;
    }
}
