package com.sellario.easyliao.call

import android.os.Bundle

/**
 * 第四个网页菜单：服务器菜单里第4个网页入口，与Web2Fragment相同
 */
class Web3Fragment : Web2Fragment() {

    override fun getTAG(): String {
        return "Web3Fragment"
    }

    /**
     * 创建带URL参数的实例
     */
    override fun instance(url: String): Web3Fragment {
        val newFragment = Web3Fragment()
        val b = Bundle()
        b.putString("URL", url)
        newFragment.arguments = b
        return newFragment
    }
}
