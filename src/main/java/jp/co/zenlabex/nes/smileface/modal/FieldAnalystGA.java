/*
 * Gson model for a response whose "results" object holds "gender" and "age", each an object with
 * one integer "value". The annotations bind the JSON keys to these fields, and the nested classes
 * mirror that nesting.
 */
package jp.co.zenlabex.nes.smileface.modal;

import com.google.gson.annotations.SerializedName;

public class FieldAnalystGA extends FieldAnalystBase {

    @SerializedName("results")
    public FieldAnalystResult results;

    public FieldAnalystResult getResults() {
        return results;
    }

    public void setResults(FieldAnalystResult results) {
        this.results = results;
    }

    public class FieldAnalystResult {
        @SerializedName("gender")
        public FieldAnalystValue gender;
        @SerializedName("age")
        public FieldAnalystValue age;

        public FieldAnalystValue getGender() {
            return gender;
        }

        public void setGender(FieldAnalystValue gender) {
            this.gender = gender;
        }

        public FieldAnalystValue getAge() {
            return age;
        }

        public void setAge(FieldAnalystValue age) {
            this.age = age;
        }
    }

    public class FieldAnalystValue {
        /**
         * The integer is read as given; its meaning for gender or age is not defined here.
         */
        @SerializedName("value")
        public int value;

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }
}
