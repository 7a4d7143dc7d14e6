// Stand-in for the OtpEditText2 library (not served by Maven Central): the completion listener this app passes (a method reference taking the code).
package com.broooapps.otpedittext2;

public interface OnCompleteListener {
    void onComplete(String value);
}
