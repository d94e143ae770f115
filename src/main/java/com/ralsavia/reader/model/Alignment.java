package com.ralsavia.reader.model;

/**
 * Placement of an element within its container.
 */
public enum Alignment{
    CENTER, BOTTOM, TOP, LEFT, RIGHT, TOP_LEFT, TOP_RIGHT, BOTTOM_RIGHT, BOTTOM_LEFT;


        /**
         * Parses an Alignment. Uses CENTER if no match is found
         */
        public static Alignment parse(String value){

            try{
                // Hyphens map to underscores, e.g. "top-left" becomes TOP_LEFT; a null value also
                // falls back to CENTER.
                return valueOf(value.replace("-", "_").toUpperCase());
            } catch (Exception e){
                return CENTER;
            }
        }
}
