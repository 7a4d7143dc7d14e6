// Stand-in for the SpinnerDialog library (not served by Maven Central): only the listener interface this app uses.
package in.galaxyofandroid.spinerdialog;

public interface OnSpinerItemClick {
    void onClick(String item, int position);
}
