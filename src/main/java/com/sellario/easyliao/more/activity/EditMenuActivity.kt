/*
 * Lets the user choose and order the menu entries of a bottom navigation bar, and previews the
 * result as a single row. getList fetches the company's menu once the view is laid out. It splits
 * entries with status "0" into the selected list (listDelete, mirrored in listShow) and puts the
 * rest into listAdd. Taps move entries between listDelete and listAdd, with at most three
 * selected, and dragging reorders listDelete. Each change rebuilds listShow as listDelete plus the
 * trailing allMenuEntity. The title bar's right button saves the selection and, on success,
 * returns to MainActivity.
 */
package com.sellario.easyliao.more.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseActivity
import com.sellario.easyliao.base.MyApplication
import com.sellario.easyliao.home.activity.MainActivity
import com.sellario.easyliao.home.model.MenuEntity
import com.sellario.easyliao.http.apis.UpdateApi
import com.sellario.easyliao.http.net.ApiHelper
import com.sellario.easyliao.http.net.BaseEntity
import com.sellario.easyliao.http.net.HttpError
import com.sellario.easyliao.http.net.NetCallback
import com.sellario.easyliao.http.net.NetHelper
import com.sellario.easyliao.more.adapter.AddMenuAdapter
import com.sellario.easyliao.more.adapter.DeleteMenuAdapter
import com.sellario.easyliao.more.adapter.ShowMenuAdapter
import com.sellario.easyliao.my.model.UserBean
import com.sellario.easyliao.utils.ButtonUtils
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.SpUtil
import com.sellario.easyliao.view.MyToast
import com.sellario.easyliao.view.recycle.BaseRefreshLayout
import com.sellario.easyliao.view.recycle.util.SimpleItemDecoration
import com.sellario.easyliao.view.tabview.ItemTouchCallBack

import io.reactivex.Observable

import java.util.Collections
import java.util.Objects

import kotlinx.android.synthetic.main.activity_edit_menu.*

class EditMenuActivity : BaseActivity(), AddMenuAdapter.OnclickListen, DeleteMenuAdapter.OnclickListen, ShowMenuAdapter.OnclickListen, ItemTouchCallBack.OnItemTouchListener {

    override fun getTAG(): String
        = TAG

    // Shows listAdd; its adapter reports taps through onAddClick.
    private lateinit var addList: RecyclerView //从底部添加到选择
    private lateinit var showList: RecyclerView
    // Shows listDelete; it is the only list with drag support, which reaches onMove through
    // ItemTouchHelper.
    private lateinit var selectList: RecyclerView //从选择移动到底部

    private lateinit var addMenuAdapter: AddMenuAdapter
    private lateinit var deleteAdapter: DeleteMenuAdapter
    private lateinit var showAdapter: ShowMenuAdapter
    // listAdd holds unselected entries, listDelete holds selected entries in bar order, and
    // listShow is the preview, built from listDelete plus allMenuEntity.
    private var listAdd: ArrayList<MenuEntity>? = null
    private var listDelete: ArrayList<MenuEntity>? = null
    private var listShow: ArrayList<MenuEntity>? = null
    // Filled only in saveMenu, with the Int ids of the selected entries in order.
    private var menuList: ArrayList<Int>? = null
    // Filled only in saveMenu: the selected entries first, then the unselected ones.
    private var allMenuList: ArrayList<MenuEntity>? = null
    private var map: MutableMap<String, ArrayList<Objects>>? = null
    private lateinit var baseRefresh: BaseRefreshLayout

    override fun getLayoutId(): Int
        = R.layout.activity_edit_menu

    // Fixed entry that is always appended last to listShow, and never to listDelete or listAdd, so
    // it is neither counted toward the limit of three nor saved. Its fields are set in getList's
    // success callback.
    val allMenuEntity = MenuEntity()

    @SuppressLint("ResourceAsColor")
    override fun initView() {
        listAdd = ArrayList()
        listShow = ArrayList()
        listDelete = ArrayList()
        menuList = ArrayList()
        allMenuList = ArrayList()
        map = HashMap()
        // Posting delays the request until initView has returned, so the adapters and showList
        // used by the callback are assigned by then.
        chart_titleBar.post { getList() }
        addList = findViewById(R.id.menu_list_add)
        baseRefresh = findViewById(R.id.base_refresh_all)
        baseRefresh.setEnableRefresh(false)
        selectList = findViewById(R.id.menu_list_delete)
        showList = findViewById(R.id.menu_bottom_show)
        selectList.layoutManager = LinearLayoutManager(this)
        addList.layoutManager = LinearLayoutManager(this)
        //添加分割线
        val decoration = SimpleItemDecoration.getInstance(this).setPaddingLeft(51)
        selectList.addItemDecoration(decoration)
        addList.addItemDecoration(decoration)
        chart_titleBar.setRightTitle("完成")
        chart_titleBar.rightView.setTextColor(resources.getColor(R.color.c_3478f6))
        chart_titleBar.rightView.setTextSize(16f)
        chart_titleBar.setLeftIcon(R.mipmap.icon_edit_close)
        chart_titleBar.leftView.setOnClickListener {
            finish()
        }
        chart_titleBar.rightView.setOnClickListener {
            // The double-click guard keeps a second save request from starting while one is
            // already under way.
            if (!ButtonUtils.isFastDoubleClick()) {
                saveMenu()
            }else MyToast.showText("加载中.")
        }
        // Each adapter gets the same list instance this class mutates, so the lists must be
        // changed in place and never reassigned, or the adapters stop seeing updates.
        addMenuAdapter = AddMenuAdapter(this@EditMenuActivity, listAdd)
        deleteAdapter = DeleteMenuAdapter(this@EditMenuActivity, listDelete)
        showAdapter = ShowMenuAdapter(this@EditMenuActivity, listShow)
        val callback = ItemTouchCallBack()
        callback.setOnItemTouchListener(this)
        val itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(selectList)
        deleteAdapter.setOnClickListen(this)
        addMenuAdapter.setOnClickListen(this)
        showAdapter.setOnClickListen(this)
        selectList.adapter = deleteAdapter
        addList.adapter = addMenuAdapter
        showList.adapter = showAdapter
    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    /**
     * 查询菜单
     */
    private fun getList() {
        try {
            val companyId = SpUtil.getString(Constant.COMPANY_ID)
            // With no stored company id, no request is built and null is passed to NetHelper.
            val dataObservable: Observable<BaseEntity<List<MenuEntity>>>? = if (companyId != null) {
                ApiHelper.getApi(UpdateApi::class.java)!!.queryTab(companyId, "1")
            } else null
            NetHelper.startNet(dataObservable, object : NetCallback<List<MenuEntity>>() {
                override fun onFailure(error: HttpError) {
                    MyToast.showText("请您检查当前的网络是否正常")
                }
                override fun onSuccess(t: List<MenuEntity>?) {
                    // Example: a response of A(status 0), B(1) and C(0) gives listDelete [A, C],
                    // listAdd [B], listShow [A, C, more] and a three-column preview. A null
                    // response leaves the lists and adapters untouched.
                    listDelete?.clear()
                    listAdd?.clear()
                    allMenuEntity.icon = ""
                    allMenuEntity.unIcon = ""
                    allMenuEntity.id = "more"
                    allMenuEntity.num = "0"
                    allMenuEntity.type = "1"//内容列表
                    allMenuEntity.status = "0"//底部显示列表
                    allMenuEntity.linkUrl = "更多"
                    allMenuEntity.externalName = "更多"
                    t?.let {
                        for (i in 0 until it.size) {
                            if (it[i].status == "0"){
                                listDelete?.add(it[i])
                                listShow?.add(it[i])
                            }else listAdd?.add(it[i])
                        }
                        listShow!!.add(allMenuEntity)
                        // Setting the span count to the item count keeps the whole preview in one
                        // row.
                        showList.layoutManager = GridLayoutManager(this@EditMenuActivity, listShow!!.size)
                        deleteAdapter.notifyDataSetChanged()
                        addMenuAdapter.notifyDataSetChanged()
                        showAdapter.notifyDataSetChanged()
                    }
                }
            },TAG)
        } catch (e: Exception) {}
    }

    /**
     * 保存底部菜单栏
     */
    private fun saveMenu() {
        val jsonObject = JsonObject()
        menuList?.clear(); allMenuList?.clear()
        // Each selected id must parse as an Int, because toInt throws otherwise. An entry with a
        // null id is left out of menuList but still goes into allMenuList.
        for (i in 0 until listDelete!!.size){
            listDelete!![i].id?.let { it?.toInt()?.let { it1 -> menuList?.add(it1) } }
            listDelete?.let { it[i].let { allMenuList?.add(it) } }
        }
        for (i in 0 until listAdd!!.size){
            listAdd?.let { it[i]?.let { allMenuList?.add(it) } }
        }
        // Both lists are serialized to JSON text and stored as string properties, so the body
        // holds JSON inside JSON, for example "checked": "[3,7]".
        jsonObject.addProperty("checked",Gson().toJson(menuList).toString())
        jsonObject.addProperty("tabars", Gson().toJson(allMenuList).toString())
        val companyId = SpUtil.getString(Constant.COMPANY_ID)
        val dataObservable: Observable<BaseEntity<Int>>? = if (companyId != null) {
            ApiHelper.getApi(UpdateApi::class.java)!!.saveMenu(companyId, jsonObject)
        } else null
        NetHelper.startNet(dataObservable, object : NetCallback<Int>() {
            override fun onFailure(error: HttpError) {
                MyToast.showText("请您检查当前的网络是否正常")
            }
            override fun onSuccess(t: Int?) {
                run {
                    try {
                        // The false argument is passed through to MainActivity.skipTo. This
                        // activity then closes itself.
                        MainActivity.skipTo(MyApplication.app, false)
                        finish()
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                }
            }
        },TAG)
    }

    override fun onAddClick(positionInt: Int, bean: MenuEntity) {
        // With three entries already selected, the tap only shows a message and nothing moves, so
        // the preview never exceeds four items.
        if (listDelete!!.size == 3){
            MyToast.showText("底部导航最多可添加3个功能入口")
        }else{
            // listShow is rebuilt from scratch rather than patched, which keeps allMenuEntity last
            // and the order matching listDelete.
            listShow!!.clear()
            listDelete!!.add(bean)
            listAdd!!.remove(bean)
            listShow!!.addAll(listDelete!!)
            listShow!!.add(allMenuEntity)
            showList.layoutManager = GridLayoutManager(this, listShow!!.size)
            addMenuAdapter.notifyDataSetChanged()
            deleteAdapter.notifyDataSetChanged()
            showAdapter.notifyDataSetChanged()
        }
    }

    // The removed entry goes to the end of listAdd. There is no lower limit, so removing every
    // entry leaves a preview of only allMenuEntity with a span count of 1.
    override fun deleteMenu(positionInt: Int, bean: MenuEntity) {
        listDelete!!.remove(bean)
        listShow!!.remove(bean)
        listShow!!.clear()
        listAdd!!.add(bean)
        listShow!!.addAll(listDelete!!)
        listShow!!.add(allMenuEntity)
        showList.layoutManager = GridLayoutManager(this, listShow!!.size)
        deleteAdapter.notifyDataSetChanged()
        addMenuAdapter.notifyDataSetChanged()
        showAdapter.notifyDataSetChanged()
    }

    override fun showClick(positionInt: Int, bean: MenuEntity) {}

    override fun onSwiped(position: Int) {

    }

    // Adjacent swaps carry the dragged item one step at a time. For example, moving 0 to 2 in [A,
    // B, C] swaps (0,1) then (1,2), giving [B, C, A], the same as removing the item and
    // reinserting it.
    override fun onMove(fromPosition: Int, toPosition: Int) {
        if (fromPosition < toPosition) {//向下拖动交换位置
            for (i in fromPosition until toPosition) {
                Collections.swap(listDelete, i, i + 1)
            }
        } else {//向上拖动交换位置
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(listDelete, i, i - 1)
            }
        }
        // Only the moved rows are notified in the selected list. The preview list and its grid are
        // then rebuilt from the new order.
        deleteAdapter.notifyItemMoved(fromPosition, toPosition)
        listShow?.clear()
        listShow!!.addAll(listDelete!!)
        listShow!!.add(allMenuEntity)
        showList.layoutManager = GridLayoutManager(this, listShow!!.size)
    }

    companion object {
        private const val TAG = "EditMenuActivity"
        /**
         * The bean travels as a Serializable or Parcelable extra under the key "DATA". The
         * overload below starts the screen with no extras.
         */
        fun skipTo(activity: Activity, data: UserBean) {
            val intent = Intent(activity, EditMenuActivity::class.java)
            intent.putExtra("DATA", data)
            activity.startActivity(intent)
        }

        fun skipTo(activity: Activity) {
            activity.startActivity(Intent(activity, EditMenuActivity::class.java))
        }
    }
}
