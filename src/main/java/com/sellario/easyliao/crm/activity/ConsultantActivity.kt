/*
 * Lets the user pick consultants from an organisation tree loaded from the CRM API, where
 * departments (isDept == 1) hold people and further departments in children. A list of TableInfo
 * breadcrumbs records the child positions leading from the root list to the level on screen, and
 * getData follows that path to find the list to show. A check toggle is pushed down a subtree by
 * changeStatus and counted back up the path by lowToHigh and getLowToHigh. These keep three maps:
 * selected person ids, department states and department selected counts. The maps are read from
 * SpUtil in init, reapplied to the tree once it loads, written back in onDestroy, and their person
 * ids are posted to the server on commit.
 */
package com.sellario.easyliao.crm.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.sellario.easyliao.R
import com.sellario.easyliao.base.BaseActivity
import com.sellario.easyliao.base.MyApplication
import com.sellario.easyliao.crm.adapter.InfiniteGroupAdapter
import com.sellario.easyliao.crm.model.PeopleBeanInfo
import com.sellario.easyliao.crm.model.TableInfo
import com.sellario.easyliao.crm.model.UserIdBean
import com.sellario.easyliao.http.apis.CrmApi
import com.sellario.easyliao.http.net.ApiHelper
import com.sellario.easyliao.http.net.BaseEntity
import com.sellario.easyliao.http.net.HttpError
import com.sellario.easyliao.http.net.NetCallback
import com.sellario.easyliao.http.net.NetHelper
import com.sellario.easyliao.utils.Constant
import com.sellario.easyliao.utils.SpUtil
import com.sellario.easyliao.view.MyToast

import io.reactivex.Observable

import kotlinx.android.synthetic.main.activity_consulant_new.*

import java.util.Objects

/**
 * Registered as the adapter's GroupCall, so row taps come back as itemOnClick, which opens a
 * department, and itemStateOnClick, which changes a check state.
 */
class ConsultantActivity : BaseActivity(), InfiniteGroupAdapter.GroupCall {
    /**
     * Root list of the tree; null until getConsultantData gets a non-empty response.
     */
    private var data: List<PeopleBeanInfo>? = null
    private var commitPerson: TextView? = null
    private var adapter: InfiniteGroupAdapter? = null
    private var tvSelectedNum: TextView? = null
    private var recyclerView: RecyclerView? = null

    private var imgAll: ImageView? = null
    /**
     * 导航
     */
    private var mDeptNavLayout: LinearLayout? = null
    private var mHsvNav /* 导航包裹布局 */: HorizontalScrollView? = null
    /**
     * The first entry is the root placeholder. Each later entry's position is the index of the
     * opened department in the previous level's list, and its ranked value is clickCount at the
     * moment it was added.
     */
    private var mNavNameList /* 部门导航栏名称与位置列表 */ = ArrayList<TableInfo>()

    /**
     * Used as the ranked value of new crumbs; set to 0 at the root and taken from the last
     * remaining crumb after a jump back.
     */
    private var clickCount: Int = 0
    /**
     * Person id to check state. This class only inserts entries whose state is 2, so its size is
     * the selected head count shown and stored.
     */
    var ids = HashMap<String, Int>()
    /**
     * Department id to its last computed check state, read back by rememberStatus after a reload.
     */
    private var pids = HashMap<String, Int>()
    /**
     * Department id to the number of selected people counted under it; restored into selectedCount
     * together with pids.
     */
    private var pidTotal = HashMap<String, Int>()

    /**
     * Filled from the keys of ids on commit and sent as userIds.
     */
    var putId: ArrayList<String> = ArrayList()
    override fun initView() {
        init()
    }

    /**
     * Wires the title bar, commit button, list and select-all image, and restores the saved maps
     * before the first crumb is built; the tree itself is filled in later by getConsultantData.
     */
    private fun init() {
        consultant_title.setTitle("选择咨询师")
        consultant_title.setRightTitle("重置")
        consultant_title.setRightColor(Color.parseColor("#3478F6"))
        consultant_title.leftView?.setOnClickListener { finish() }
        // Reset sets every root item to 0 and passes it on with isCancelAll, so the state is not
        // flipped again. Departments then clear their whole subtree through changeStatus.
        consultant_title.rightView.setOnClickListener {
            data?.forEachIndexed { index, data ->
                data.checkState = 0
                itemStateOnClick(index, data, true)
            }
            imgAll!!.isSelected = hasSelectedAll()
            tvSelectedNum!!.text = java.lang.String.format(resources.getString(R.string.str_selected_how_person), ids.size)
            SpUtil.putInt("ids", ids.size)
        }

        commitPerson = findViewById(R.id.tv_commit_people)
        commitPerson!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                for (id in ids.keys) {
                    putId.add(id)
                }
                val bean = UserIdBean()
                bean.userIds = putId

                val companyId = SpUtil.getString(Constant.COMPANY_ID)
                // With no stored company id, no observable is built and null is handed to
                // NetHelper.
                val commitObservable: Observable<BaseEntity<Objects>>? = companyId?.let {
                    ApiHelper.getApi(CrmApi::class.java)!!.commitPeopleId(it, bean)
                }

                NetHelper.startNet(
                    commitObservable,
                    object : NetCallback<Objects>() {
                        // Only a successful commit stores the head count and closes the screen; a
                        // failure leaves it open with no message.
                        override fun onSuccess(response: Objects?) {
                            SpUtil.putInt("ids", ids.size)
                            finish()
                        }

                        override fun onFailure(error: HttpError) {
                        }
                    }, getTAG()
                )
            }
        })

        mDeptNavLayout = findViewById(R.id.ll_dept_nav)
        mHsvNav = findViewById(R.id.hsv_nav)
        imgAll = findViewById(R.id.img_all)
        tvSelectedNum = findViewById(R.id.tv_selected_num)
        recyclerView = findViewById(R.id.recyclerView)
        recyclerView!!.layoutManager = LinearLayoutManager(this)
        // The adapter starts with data still null; getConsultantData hands it the root list once
        // loaded.
        adapter = InfiniteGroupAdapter(this, data)
        recyclerView!!.adapter = adapter
        adapter!!.setOnClickListen(this)

        // Restores what onDestroy saved. A map that comes back null leaves the freshly cleared map
        // in place.
        val idsSP = SpUtil.getPeopleIds(Constant.PEOPLE_IDS_STATES)
        val pIdsSP = SpUtil.getPeopleIds(Constant.PEOPLE_P_IDS_STATES)
        val pidTotalSP = SpUtil.getPeopleIds(Constant.PEOPLE_P_TOTAL_IDS_STATES)
        ids.clear()
        idsSP?.let {
            ids = idsSP
        }
        pids.clear()
        pIdsSP?.let {
            pids = pIdsSP
        }
        pidTotal.clear()
        pidTotalSP?.let {
            pidTotal = pidTotalSP
        }
        mNavNameList.clear()
        // With only the root crumb, getData returns the whole root list.
        mNavNameList.add(TableInfo(0, 0, "组织架构"))
        initDeptNameNav()


        // Acts on the level on screen: if every item is already checked, all become 0, otherwise
        // all become 2. Each item goes through itemStateOnClick with isCancelAll so the forced
        // state is kept. The running index matches the adapter rows because the list comes from
        // getData on the same crumbs.
        imgAll!!.setOnClickListener {
            var temp = getData(mNavNameList)
            temp?.let {
                val iterator = temp.iterator()
                var i = 0
                while (iterator.hasNext()) {
                    val people = iterator.next()
                    people.checkState = if (imgAll!!.isSelected) 0 else 2
                    itemStateOnClick(i, people, true)
                    i++
                }
            }

            imgAll!!.isSelected = hasSelectedAll()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        getConsultantData()
    }

    /**
     * 获取CRM列表 数据
     */
    private fun getConsultantData() {

        // Fetches the whole tree for the stored company; a null or empty response leaves data and
        // the list unchanged.
        val companyId = SpUtil.getString(Constant.COMPANY_ID)
        val tableListObservable: Observable<BaseEntity<List<PeopleBeanInfo>>>? = companyId?.let {
            ApiHelper.getApi(CrmApi::class.java)!!.getPeopleInfo(it)
        }
        NetHelper.startNet(
            tableListObservable,
            object : NetCallback<List<PeopleBeanInfo>>() {
                override fun onSuccess(response: List<PeopleBeanInfo>?) {
                    response?.let { it ->
                        if (it.isNullOrEmpty() || it.size <= 0) {
                            return
                        } else {
                            data = it
                            // Saved states are reapplied only when some person id was restored.
                            // rememberStatus walks each root item's subtree.
                            if (ids.size > 0) {
                                for (d in data!!) {
                                    rememberStatus(d)
                                }
                            }
                            adapter!!.notifyData(data)
                            imgAll!!.isSelected = hasSelectedAll()
                            tvSelectedNum!!.text = java.lang.String.format(
                                resources.getString(R.string.str_selected_how_person),
                                ids.size
                            )
                        }
                    }
                }

                override fun onFailure(error: HttpError) {
                    MyToast.showText("请您检查当前的网络是否正常")
                }
            },
            getTAG()
        )
    }

    /**
     * 初始化组织架构导航条
     */
    private fun initDeptNameNav() {
        // Rebuilds every crumb view from mNavNameList. Each view's tag holds its index, which the
        // click handler reads back.
        mDeptNavLayout!!.removeAllViews()
        var size = mNavNameList.size
        for (i in 0 until size) {
            val mNavView =
                LayoutInflater.from(this).inflate(R.layout.item_consultant_dept_name_show, null) as LinearLayout
            var ivNext = mNavView.findViewById<ImageView>(R.id.iv_next)
            var tvNavName = mNavView.findViewById<TextView>(R.id.tv_nav_name)
            mNavView.tag = i
            ivNext.visibility = if (i == 0) View.GONE else View.VISIBLE
            tvNavName.text = mNavNameList[i].name
            // The last crumb is black and earlier ones use #3478F6; a lone root crumb is black.
            if (mNavNameList.size > 1) {
                if (i == mNavNameList.size - 1) {
                    tvNavName.setTextColor(Color.parseColor("#000000"))
                } else {
                    tvNavName.setTextColor(Color.parseColor("#3478F6"))
                }
            } else {
                tvNavName.setTextColor(Color.parseColor("#000000"))
            }
            mNavView.setOnClickListener {
                // Position 0 returns to the root and resets clickCount, and tapping the last crumb
                // does nothing. Otherwise every crumb after the tapped one is removed: with [root,
                // A, B, C], a tap on A removes index 3, then 2, leaving [root, A], and clickCount
                // takes A's ranked value.
                val position = if (mNavView.tag != null) mNavView.tag as Int else 0
                if (position == 0) {
                    // 清空导航栏
                    mNavNameList.clear()
                    mNavNameList.add(TableInfo(0, 0, "组织架构"))
                    clickCount = 0
                } else {
                    if (position >= mNavNameList.size - 1) {
                        return@setOnClickListener
                    }
                    var i = mNavNameList.size - 1
                    if (i >= position + 1) {
                        while (true) {
                            mNavNameList.removeAt(i)
                            mDeptNavLayout!!.removeView(mDeptNavLayout!!.getChildAt(i))
                            if (i == position + 1) {
                                break
                            }
                            i--
                        }
                    }
                    clickCount = mNavNameList[mNavNameList.size - 1].ranked
                }
                // Crumbs are rebuilt first, then the adapter gets the list at the shortened path.
                initDeptNameNav()

                // 获取data
                if (adapter != null) {
                    var subs = getData(mNavNameList)
                    adapter!!.notifyData(subs)
                }
                imgAll!!.isSelected = hasSelectedAll()
            }
            mDeptNavLayout!!.addView(mNavView)
            // The bar scrolls to its right end after a 100 ms delay, once the new views have been
            // added, so the last crumb stays in view.
            mHsvNav!!.postDelayed({
                mHsvNav!!.fullScroll(HorizontalScrollView.FOCUS_RIGHT)
            }, 100)
        }
    }

    /**
     * Appends a crumb whose position is the tapped row's index, so getData can find this level
     * again. When children is null, the crumb is still added but the list shown does not change.
     */
    override fun itemOnClick(position: Int, peopleBean: PeopleBeanInfo?) {
        clickCount += 1
        mNavNameList.add(TableInfo(clickCount, position, peopleBean!!.name))
        initDeptNameNav()
        val subs = peopleBean.children
        if (subs != null && adapter != null) {
            adapter!!.notifyData(subs)
        }
        imgAll!!.isSelected = hasSelectedAll()
    }

    /**
     * A plain tap toggles: checked or partial becomes 0, and unchecked becomes 2. With
     * isCancelAll, the caller has already set the state.
     */
    override fun itemStateOnClick(position: Int, peopleBean: PeopleBeanInfo?, isCancelAll: Boolean) {
        peopleBean?.let { people ->
            if (!isCancelAll) {
                if (people.checkState == 1 || people.checkState == 2) {
                    people.checkState = 0
                } else {
                    people.checkState = 2
                }
            }
            adapter?.let { it.notifyItemChanged(position) }
            // Below the root, a department pushes its state down and then the departments on the
            // path are recounted. At the root, only the downward push runs, since no department
            // owns the root list. A person needs only the upward recount.
            if (people.isDept == 1) {
                if (mNavNameList.size > 1) {
                    changeStatus(people)
                    lowToHigh()
                } else {
                    highToLow(people)
                }
            } else {
                lowToHigh()
            }
            tvSelectedNum!!.text = java.lang.String.format(
                resources.getString(R.string.str_selected_how_person), ids.size
            )
            // Bulk callers set the select-all image once, after their loop.
            if (!isCancelAll) {
                imgAll!!.isSelected = hasSelectedAll()
            }
        }
    }

    /**
     * 获取 指定层级的 数据
     */
    private fun getData(tableInfoList: List<TableInfo>): List<PeopleBeanInfo>? {
        // Follows crumb positions from the root list. For example, [root, (1, 2, A), (2, 0, B)]
        // gives data[2].children[0].children. The root crumb's own position is never read.
        var subs: List<PeopleBeanInfo>? = null
        var size = tableInfoList.size

        for (i in 0 until size) {
            subs = if (i == 0) {
                data
            } else {
                subs!![tableInfoList[i].position].children
            }
        }
        return subs
    }

    /**
     * 从底层向上层，层层保存数据
     */
    private fun lowToHigh() {
        // Walks the crumbs like getData, but also keeps people as the department whose children
        // are on screen; at the root level, people stays null.
        var subs: List<PeopleBeanInfo>? = null
        var people: PeopleBeanInfo? = null
        var size = mNavNameList.size
        for (i in 0 until size) {
            if (i == 0) {
                subs = data
            } else {
                people = subs!![mNavNameList[i].position]
                subs = subs!![mNavNameList[i].position].children
            }
        }
        var saveStatus = 0
        var total: Int = 0
        // A checked person counts 1, while a checked or partial department adds its selectedCount.
        // Listed persons are added to ids when checked and removed when unchecked.
        val iterator = subs!!.iterator()
        while (iterator.hasNext()) {
            val people = iterator.next()
            if (people.checkState == 2) {
                total = if (people.isDept == 1) {
                    total + people.selectedCount
                } else {
                    total + 1
                }
                if (people.isDept != 1) {
                    ids[people.id!!] = people.checkState
                }
            } else if (people.checkState == 0) {
                if (people.isDept != 1 && ids.containsKey(people.id)) {
                    ids.remove(people.id)
                }
            } else if (people.checkState == 1) {
                if (people.isDept == 1) {
                    total += people.selectedCount
                }
            }
        }

        // For example, with total 5: 3 selected gives state 1, 5 gives 2, and 0 gives 0. The
        // result is also recorded in pids and pidTotal.
        if (people != null) {
            people.selectedCount = total
            if (total == 0) {
                saveStatus = 0
            } else {
                if (total < people.total) {
                    saveStatus = 1
                } else saveStatus = 2
            }
            people.checkState = saveStatus
            pids[people.id!!] = people.checkState
            pidTotal[people.id!!] = people.selectedCount
        }
        // Each ancestor is recounted in turn, from the nearest up to the top level.
        for (index in 0 until (mNavNameList.size - 1).coerceAtLeast(1)) getLowToHigh(subs, index)
    }

    /**
     * 根据指定层级的子项，重新计算其上级部门的选中数量与状态
     */
    private fun getLowToHigh(subs: List<PeopleBeanInfo>?, index: Int): List<PeopleBeanInfo>? {
        // With crumbs [root, A, B], lowToHigh recounts B and then calls index 0 and 1. Index 0
        // walks data, then A.children, and recounts A. Index 1 stops at data, leaves people null
        // and only syncs ids with the root list.
        var subs = subs
        var state = false
        var total: Int = 0
        var people: PeopleBeanInfo? = null

        // With index 0, lev is one less than the breadcrumb length, so the walk stops one level
        // above the current list. people ends as the department containing the current one, and
        // only that ancestor is recounted; each higher index recounts the next ancestor up. With a
        // single crumb, lev is 0, the loop is skipped and the passed subs is used.
        var lev = mNavNameList.size - (index + 1)
        for (i in 0 until lev) {
            if (i == 0) {
                subs = data
            } else {
                people = subs!![mNavNameList[i].position]
                subs = subs!![mNavNameList[i].position].children
            }
        }

        // Counting matches lowToHigh, but a checked person is only added when its id is not
        // already in ids.
        val iterator = subs!!.iterator()
        while (iterator.hasNext()) {
            val p = iterator.next()
            if (p.checkState == 2) {
                total = if (p.isDept == 1) {
                    total + p.selectedCount
                } else {
                    total + 1
                }
                if (p.isDept != 1 && !ids.containsKey(p.id)) {
                    ids[p.id!!] = p.checkState
                }
            } else if (p.checkState == 1) {
                state = true
                if (p.isDept == 1) {
                    total += p.selectedCount
                }
            } else if (p.checkState == 0) {
                if (p.isDept != 1 && ids.containsKey(p.id)) {
                    ids.remove(p.id)
                }
            }
        }
        if (people != null) {
            people.selectedCount = total
            // Any partial child makes the ancestor partial, whatever the count; otherwise the
            // count against total decides, as in lowToHigh.
            if (state) {
                people.checkState = 1
            } else {
                var saveStatus = if (total == 0) {
                    0
                } else {
                    if (total < people.total) {
                        1
                    } else {
                        2
                    }
                }
                people.checkState = saveStatus
            }

            pids[people.id!!] = people.checkState
            pidTotal[people.id!!] = people.selectedCount
        }
        return subs
    }


    /**
     * 点击上级部门后，下级部门的数据 统一的选中状态
     */
    private fun highToLow(peopleBean: PeopleBeanInfo) {
        // changeStatus runs only once the tree has loaded and is non-empty.
        if (mNavNameList.size > 0 && data != null && data!!.isNotEmpty()) {
            changeStatus(peopleBean)
        }
    }

    /**
     * 将选中状态向下传递给所有子项，并记录人员与部门的选中状态
     */
    private fun changeStatus(people: PeopleBeanInfo?) {
        // Recursively records a node and its descendants. Persons go in ids. Departments go in
        // pids and pidTotal, where checked sets selectedCount to total and unchecked resets it to
        // 0. State 1 adds or removes nothing in ids or pids.
        if (people != null) {
            if (people.isDept == 1) {
                if (people.checkState == 2) {
                    pids[people.id!!] = people.checkState
                    people.selectedCount = people.total
                } else if (people.checkState == 0) {
                    if (pids.containsKey(people.id)) {
                        pids.remove(people.id)
                        people.selectedCount = 0
                    }
                }
                pidTotal[people.id!!] = people.selectedCount
            } else {
                if (people.checkState == 2) {
                    ids[people.id!!] = people.checkState
                } else if (people.checkState == 0) {
                    if (ids.containsKey(people.id)) {
                        ids.remove(people.id)
                    }
                }
            }
            // Each child takes the parent's state before its own recursive call, so the whole
            // subtree ends in one state.
            val subs = people.children
            if (subs != null) {
                for (i in 0 until subs!!.size) {
                    val p = subs!![i]
                    p.checkState = people.checkState
                    if (p.isDept != 1) {
                        if (p.checkState == 2) {
                            ids[p.id!!] = p.checkState
                        } else if (p.checkState == 0) {
                            if (ids.containsKey(p.id)) {
                                ids.remove(p.id)
                            }
                        }
                    } else {
                        // For a child department, this repeats the parent's bookkeeping; the
                        // child's own entry is written by the recursive call.
                        if (people.checkState == 2) {
                            pids[people.id!!] = people.checkState
                            people.selectedCount = people.total
                        } else if (people.checkState == 0) {
                            if (pids.containsKey(people.id)) {
                                pids.remove(people.id)
                                people.selectedCount = 0
                            }
                        }
                        pidTotal[people.id!!] = people.selectedCount
                    }
                    changeStatus(p)
                }
            }
        }
    }


    /**
     * 根据已保存的选中记录，恢复各层级的选中状态
     */
    private fun rememberStatus(peopleBean: PeopleBeanInfo?) {
        // Copies saved states and counts onto the node, if it is a department, and onto every
        // descendant. Nodes with no saved entry keep the state sent by the server.
        peopleBean?.let {
            if (peopleBean.isDept == 1) {
                if (pids.containsKey(peopleBean.id)) {
                    peopleBean.checkState = pids.getValue(peopleBean.id.toString())
                    peopleBean.selectedCount = pidTotal.getValue(peopleBean.id.toString())
                }
            }
            val subs = peopleBean.children
            if (subs != null) {
                for (j in subs!!.indices) {
                    val p = subs[j]
                    if (p.isDept != 1) {
                        if (ids.containsKey(p.id)) {
                            p.checkState = ids.getValue(p.id.toString())
                        }
                    } else {
                        if (pids.containsKey(p.id)) {
                            p.checkState = pids.getValue(p.id.toString())
                            p.selectedCount = pidTotal.getValue(p.id.toString())
                        }
                    }
                    rememberStatus(p)
                }
            }
        }
    }

    /**
     * 判断 是否已经 全选中
     */
    private fun hasSelectedAll(): Boolean {
        // True only when the level on screen has at least one item and all are checked. Partial
        // items count as not selected, and an empty or null level gives false.
        var data = getData(mNavNameList)
        data?.let {
            var hasSelectedCount = 0
            for (i in 0 until it.size) {
                if (it[i].checkState == 2) {
                    hasSelectedCount++
                }
            }
            return hasSelectedCount > 0 && hasSelectedCount == it.size
        }
        return false
    }

    override fun onDestroy() {
        // Saves the three maps so init can restore the selection the next time the screen opens.
        SpUtil.setPeopleIds(Constant.PEOPLE_P_IDS_STATES, pids)
        SpUtil.setPeopleIds(Constant.PEOPLE_IDS_STATES, ids)
        SpUtil.setPeopleIds(Constant.PEOPLE_P_TOTAL_IDS_STATES, pidTotal)
        super.onDestroy()
    }

    companion object {
        /**
         * Starting an Activity from the application context requires FLAG_ACTIVITY_NEW_TASK.
         */
        fun skipTo(app: MyApplication) {
            val intent = Intent(app, ConsultantActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            app.startActivity(intent)
        }

        private val TAG = "ConsultantActivity"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_consulant_new
    }

    /**
     * This tag is passed to NetHelper with each request made here.
     */
    override fun getTAG(): String {
        return TAG
    }
}
