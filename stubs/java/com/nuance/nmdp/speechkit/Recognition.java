// Stand-in for Nuance SpeechKit's Recognition (com.nuance.nmdp.speechkit, not served): the results of one
// recognition, best first.
package com.nuance.nmdp.speechkit;

import java.util.ArrayList;
import java.util.List;

public final class Recognition {
    private final List<Result> mResults = new ArrayList<>();

    Recognition(List<String> texts) {
        for (String text : texts) {
            mResults.add(new Result(text));
        }
    }

    public int getResultCount() {
        return mResults.size();
    }

    public Result getResult(int index) {
        return mResults.get(index);
    }

    public static final class Result {
        private final String mText;

        Result(String text) {
            mText = text;
        }

        public String getText() {
            return mText;
        }
    }
}
