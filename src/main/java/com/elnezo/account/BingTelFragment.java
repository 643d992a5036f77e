package com.elnezo.account;

import com.elnezo.account.floating.fragment.BindTelFragment;

/**
 * The bind-phone page under the name the sign-in dialog uses; the page itself is BindTelFragment.
 */
public class BingTelFragment extends BindTelFragment {
}
