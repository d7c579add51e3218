package com.prilavik.s23plus.fragment;

/**
 * The second placeholder page for the test main screen (MainActivity1).
 */
public class TestFragment1 extends TestFragment {

    /**
     * Hides TestFragment.getInstance, so this call yields a TestFragment1.
     */
    public static TestFragment1 getInstance() {
        return new TestFragment1();
    }
}
