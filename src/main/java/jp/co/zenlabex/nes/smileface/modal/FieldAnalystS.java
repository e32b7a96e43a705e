/*
 * Gson model for a response whose "results" object holds a "smile" object with one decimal
 * "result". The annotations map each JSON key to a field.
 */
package jp.co.zenlabex.nes.smileface.modal;

import com.google.gson.annotations.SerializedName;

public class FieldAnalystS extends FieldAnalystBase {

    @SerializedName("results")
    public FieldAnalystSResult results;

    public FieldAnalystSResult getResults() {
        return results;
    }

    public void setResults(FieldAnalystSResult results) {
        this.results = results;
    }

    public class FieldAnalystSResult {
        @SerializedName("smile")
        public FieldAnalystSmile smile;

        public FieldAnalystSmile getSmile() {
            return smile;
        }

        public void setSmile(FieldAnalystSmile smile) {
            this.smile = smile;
        }
    }

    public class FieldAnalystSmile {
        /**
         * Held as a double, so fractional values from the JSON are kept.
         */
        @SerializedName("result")
        public double result;

        public double getResult() {
            return result;
        }

        public void setResult(double result) {
            this.result = result;
        }
    }
}
