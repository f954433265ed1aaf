/*
 * Shows a prompt after registration, with a white toolbar titled by the fragment and no back
 * button. Its join button finishes login in the hosting UserLoginAct, using the UserInfoResp the
 * fragment was built with.
 */
package com.valtavia.materials.ui.fragment.user

import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.valtavia.library.weight.font.MediumTextView
import com.valtavia.materials.R
import com.valtavia.materials.base.ProFragment
import com.valtavia.materials.http.resp.UserInfoResp
import com.valtavia.materials.ui.act.user.UserLoginAct

class RegisterSuccessFragment(): ProFragment() {

    /**
     * The user info is stored in arguments as a Serializable, so a copy rebuilt through the no-arg
     * constructor can still read it.
     */
    constructor(userInfo: UserInfoResp) : this() {
        arguments = Bundle().apply { putSerializable("userInfo", userInfo) }
    }

    /**
     * This is read lazily on first access; if the fragment was made with the no-arg constructor
     * and no arguments, that access throws.
     */
    val mUserInfo: UserInfoResp by lazy { arguments!!.getSerializable("userInfo") as UserInfoResp }

    override fun getRootLayoutResID(): Int {
        return R.layout.fragment_register_success
    }

    override fun initView() {
        setToolBarVisible(true)
        setToolBarColor(Color.parseColor("#ffffff"))
        setTitle("提示")
        // With the back button hidden, the join button is the screen's own way to move on.
        setBackBtnVisible(false)
    }

    override fun initData() {

    }

    override fun initListener() {
        view!!.findViewById<MediumTextView>(R.id.btn_join).setOnClickListener(object: View.OnClickListener {
            override fun onClick(p0: View?) {
                (context as UserLoginAct).onLoginSuccess(mUserInfo)
            }
        })
    }

    override fun processLogic(savedInstanceState: Bundle?) {

    }



}
