/*
 * Registers fixed device ids as test devices with two ad services. addTestDevices adds seven ids
 * to the ConsentInformation passed in, and registerTestDevices adds thirty ids through the static
 * TestDevices.add. The two methods share no state in this class.
 */
package app.ui;

import com.google.ads.consent.ConsentInformation;

import ads.TestDevices;

public final class ConsentSetup {

    /**
     * Each call adds one id to the given consent object. A null argument throws
     * NullPointerException on the first call, before any id is added.
     */
    public static void addTestDevices(ConsentInformation consentInformation) {
        consentInformation.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        consentInformation.addTestDevice("ACB4C327D5796EF84614E1492DEC020E");
        consentInformation.addTestDevice("97B1784AE07EAB4991A05DA0AE936582");
        consentInformation.addTestDevice("08390E288A6BFBE642FF8722707ED2CC");
        consentInformation.addTestDevice("9874B9D8F34DE1D7426A296BCE069DCA");
        consentInformation.addTestDevice("AE8BDB377D35CACC6F08DAA872A67F28");
        consentInformation.addTestDevice("8AFFDD9CEB23D60B4D87F3C109931A48");
    }

    /**
     * The ids are added one at a time in the order listed. An exception from any call skips every
     * id after it and is only printed, so a failure part way leaves the earlier ids registered and
     * the later ones missing.
     */
    public static void registerTestDevices() {
        try {
            TestDevices.add("5987e9d8c5fc6060");
            TestDevices.add("ef35f67b196c1886");
            TestDevices.add("d726811fc32dc545");
            TestDevices.add("4924f81dd65c8d98");
            TestDevices.add("89b7d88b74e7efcd");
            TestDevices.add("d29824e7c81e4145");
            TestDevices.add("cb301c5c0b79f93a");
            TestDevices.add("f5bc72704e8186bd");
            TestDevices.add("b5013e1608702e33");
            TestDevices.add("996294d612f15646");
            TestDevices.add("c1bab082418df462");
            TestDevices.add("14dde3e7230e2778");
            TestDevices.add("a7b7a2b433cac297");
            TestDevices.add("4358e38a42e62de9");
            TestDevices.add("13f7337274e90c36");
            TestDevices.add("3abe23b877fade61");
            TestDevices.add("91544b7d1d0f75a8");
            TestDevices.add("d41f6bdd81e4f770");
            TestDevices.add("9809cb24faf51eae");
            TestDevices.add("32267e247cf5696");
            TestDevices.add("a2519f8f6f97380c");
            TestDevices.add("4f87cae0accf3185");
            TestDevices.add("6b3a8640835f3208");
            TestDevices.add("48b8abc578400d4f");
            TestDevices.add("4f17edce54eea10b");
            TestDevices.add("d56e6efd585bb515");
            TestDevices.add("619a2c987c1aa9b3");
            TestDevices.add("627d88bafb3e9ac");
            TestDevices.add("6901a06e01c77f14");
            TestDevices.add("a0f1df41e35b368a");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
