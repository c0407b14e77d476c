/*
 * Declares an activity with no members of its own, so its screen and behaviour come entirely from
 * BaseActivity.
 */
package com.fenvolio.wxapp.frame.page.activities;

import com.fenvolio.wxapp.frame.superclass.BaseActivity;

public class CreateGroupActivity extends BaseActivity
{
}
