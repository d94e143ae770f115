/*
 * Immutable pair of a name and a value, created only through NamedValueBuilder; any field not set
 * on the builder stays null.
 */
package com.ralsavia.paperlitcore.value;

public class NamedValue {
    private final String name;
    private final String value;

    /**
     * Copies the builder's fields, so later changes to the builder do not affect a built value.
     */
    private NamedValue(NamedValueBuilder builder) {
        name = builder.name;
        value = builder.value;
    }

    public String getValue() {
        return value;
    }

    public static class NamedValueBuilder {
        private String name;
        private String value;

        public NamedValueBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public NamedValueBuilder setValue(String value) {
            this.value = value;
            return this;
        }

        public NamedValue build() {
            return new NamedValue(this);
        }
    }
}
