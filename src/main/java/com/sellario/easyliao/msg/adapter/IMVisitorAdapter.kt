/*
 * Binds the rows of a visitor card form to a RecyclerView. Each row's colType picks what it shows:
 * a text or number field, a date picker, a list or grid popup of radio options, or nothing. Every
 * edit, pick or cancel writes into one map shared by all rows, keyed by the row's name, and saves
 * the whole map with SpUtil under "MY_MAP". The "isUpdate" flag records whether something changed,
 * and each bind also saves the card with SpUtil.setCardData. Popups for types 1, 4 and 6 reuse one
 * content view created with the adapter, so its buttons are rewired on every click, while type 5
 * inflates its own view on each bind.
 */
package com.sellario.easyliao.msg.adapter

import android.content.Context
import android.icu.text.SimpleDateFormat
import android.os.Build
import android.support.annotation.RequiresApi
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.example.zhouwei.library.CustomPopWindow
import com.google.gson.Gson
import com.sellario.easyliao.R
import com.sellario.easyliao.msg.model.VisitorCardBean
import com.sellario.easyliao.utils.BeanUtils
import com.sellario.easyliao.utils.DensityUtil
import com.sellario.easyliao.utils.Keyboard
import com.sellario.easyliao.utils.SpUtil
import com.sellario.easyliao.view.MySetItemView
import com.sellario.easyliao.view.recycle.util.SimpleItemDecoration
import java.util.Calendar
import java.util.HashMap
import java.util.Locale

/**
 * Takes the row list and the card. A null list shows no rows, and the card is only serialized into
 * the shared map and saved on each bind.
 */
class IMVisitorAdapter(private val mContext: Context, private val functionBeans: List<VisitorCardBean.VisitorInfoBean>?, private val cardBean: VisitorCardBean.Card?) : RecyclerView.Adapter<IMVisitorAdapter.MeViewHolder>() {


    private var onclickListen: OnclickListen? = null
    /**
     * Adapter of the type 5 grid popup, replaced on every click of such a row.
     */
    private var adapter: IMVisitorChooseListAdapter?=null
    /**
     * Adapter of the shared list popup for types 1, 4 and 6. It is replaced each time one of those
     * popups opens, using that row's items.
     */
    private var adapters: IMVisitorChooseListAdapter? = null

    /**
     * The popup most recently shown by any row. Cancel and commit handlers dismiss whatever this
     * holds, and the click that opens a popup sets it before either button can be pressed.
     */
    private var myPopWindow: CustomPopWindow?=null
    /**
     * Values of all rows keyed by VisitorInfoBean.name. It stays null until the first bind of an
     * in-range position, and every later bind reuses it.
     */
    private var myMap:HashMap<String, String>?=null
    /**
     * Inflated once without a parent when the adapter is built, and shared by the popups of types
     * 1, 4 and 6. The four views below are its children, so all those popups show the same
     * buttons, title and list.
     */
    private val contentView = LayoutInflater.from(mContext).inflate(R.layout.item_visitor_card_pop_choose, null)
    /**
     * Shared buttons whose click listeners are reassigned each time a type 1, 4 or 6 row opens the
     * popup. They therefore act for the row opened last.
     */
    var tvCancel: TextView = contentView.findViewById(R.id.tv_card_cancel)
    var tvCommit: TextView = contentView.findViewById(R.id.tv_card_commit)
    var addCardName = contentView.findViewById<TextView>(R.id.add_card_name)
    var popList: RecyclerView = contentView.findViewById(R.id.pop_list)

    /**
     * Callback contract taking a position and its row; setOnClickListen stores it.
     */
    interface OnclickListen{
        fun onClick(positionInt: Int, bean: VisitorCardBean.VisitorInfoBean)
    }

    /**
     * Every row uses the same layout, and the bind decides which of its three parts is visible.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MeViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_visitor_card, parent, false)
        return MeViewHolder(view)
    }
    /**
     * Marked for API 24 because the date row formats with android.icu.text.SimpleDateFormat, which
     * the platform only provides from that level.
     */
    @RequiresApi(Build.VERSION_CODES.N)
    override fun onBindViewHolder(holder: MeViewHolder, position: Int) {
        // A position outside the list skips all row work but still reaches the card save at the
        // end.
        if (functionBeans != null && position < functionBeans.size) {
            val bean = functionBeans[position]
            // A recycled holder still carries the watcher of the row it showed before; it goes
            // before setText below, so it cannot write this row's text under that row's key.
            holder.etValue.removeTextChangedListener(holder.watcher)
            // The map is built from the card's JSON on the first bind and kept, so edits made in
            // other rows survive rebinding. Each branch then writes its own key and saves the whole map.
            myMap = myMap ?: BeanUtils.getMap(Gson().toJson(cardBean))


            // Each branch sets the visibility of all three parts (myItem, rlInput, rlChoose),
            // since a recycled holder may still show whichever part its earlier row used.
            when (bean.colType ){
                //文本
                0 -> {
                    holder.myItem.visibility=View.GONE
                    holder.rlInput.visibility=View.VISIBLE
                    holder.rlChoose.visibility=View.GONE
                    holder.etKey.text=bean.text
                    // the map's value: a row bound again shows the edit made in it, not the card's old value
                    holder.etValue.setText(myMap!![bean.name] ?: bean.value)
                    //更新值
                    myMap!![bean.name] = holder.etValue.text.toString()
                    // Together with the assignment above, this stores the shown text even when
                    // nothing was typed, so the row's key exists after its first bind. A null
                    // value shows as empty text and is stored as an empty string.
                    SpUtil.setMap("MY_MAP", myMap)
                }
                //弹出选择
                1 -> {
                    // Options of the popup. The option ids, not their labels, are what gets
                    // stored.
                    val item = bean.items
                    holder.myItem.visibility = View.VISIBLE
                    holder.rlInput.visibility = View.GONE
                    holder.rlChoose.visibility = View.GONE
                    holder.myItem.setLeftText(bean.text)
                    holder.myItem.setRightText(bean.value)
                    // The click points the shared popup at this row: title, both buttons and list
                    // are set from this row's bean, holder and items before it is shown.
                    holder.myItem.setOnClickListener {
                        Keyboard.hideSoftKeyboard(mContext, holder.itemView)
                        addCardName.text = bean.text

                        // Cancel puts the placeholder label back and stores an empty string for
                        // this row's key rather than removing it.
                        tvCancel.setOnClickListener{
                            holder.myItem.setRightText("请选择")
                            myMap!![bean.name] = ""
                            SpUtil.setMap("MY_MAP", myMap)
                            myPopWindow!!.dissmiss()
                        }
                        tvCommit.setOnClickListener{
                            // Set before the scan, so pressing commit with no option checked still
                            // marks the card as changed while the popup stays open.
                            SpUtil.putBoolean("isUpdate", true)

                            // Walks positions in order and takes the first checked radio button.
                            // findViewByPosition returns null for options that are not laid out,
                            // such as ones scrolled outside the capped list, and those are
                            // skipped.
                            for (i in 0 until item!!.size) {
                                val layoutManager = popList.layoutManager
                                val rb_pop_item = layoutManager!!.findViewByPosition(i)
                                val rbItem = rb_pop_item?.findViewById<RadioButton>(R.id.rb_pop_item)
                                if (rbItem!=null){
                                    if (rbItem.isChecked) {
                                        holder.myItem.setRightText(rbItem.text.toString())

                                        // The label is shown but the id of item[i] is stored,
                                        // treating layout position i as option i.
                                        myMap!![bean.name] = item[i].id
                                        SpUtil.setMap("MY_MAP", myMap)
                                        myPopWindow!!.dissmiss()
                                        break
                                    } else {
                                        rbItem.isChecked = false
                                    }
                                }
                            }
                        }
                        // A new LinearLayoutManager on each opening replaces whatever another
                        // row's popup left on the shared list.
                        val layoutManager = LinearLayoutManager(mContext)
                        popList.layoutManager = layoutManager

                        val simpleItemDecoration = SimpleItemDecoration.getInstance(mContext)
                        popList.addItemDecoration(simpleItemDecoration)
                        val layoutParams = popList.layoutParams

                        // Height is 50dp per option up to four options and 200dp from five on. For
                        // example, 3 options give 150dp and 7 give 200dp, with the rest reached by
                        // scrolling.
                        if (item.size > 4) {
                            layoutParams.height = DensityUtil.dip2px(200f)
                        } else {
                            layoutParams.height = DensityUtil.dip2px(item.size * 50f)
                        }
                        popList.layoutParams = layoutParams

                        adapters = IMVisitorChooseListAdapter(mContext, item)
                        popList.adapter = adapters
                        adapters!!.notifyDataSetChanged()

                        // The popup spans the width, sits at the bottom, takes focus and closes on
                        // outside touches. The returned popup is kept in myPopWindow so the
                        // buttons can dismiss it.
                        myPopWindow = CustomPopWindow.PopupWindowBuilder(mContext)
                                .setView(contentView)
                                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                                .setFocusable(true)
                                .enableBackgroundDark(true)//弹出popWindow时，背景是否变暗
                                .setOutsideTouchable(true)
                                .create()
                                .showAtLocation(holder.myItem,Gravity.BOTTOM,0,0);
                    }
                }
                //数字
                2 -> {
                    // Handled exactly like type 0 in this method, including storing the shown text
                    // on every bind.
                    holder.myItem.visibility=View.GONE
                    holder.rlInput.visibility=View.VISIBLE
                    holder.rlChoose.visibility=View.GONE

                    holder.etKey.text=bean.text
                    holder.etValue.setText(myMap!![bean.name] ?: bean.value)


                    //更新值
                    myMap!![bean.name] = holder.etValue.text.toString()
                    SpUtil.setMap("MY_MAP", myMap)




                }
                //时间选择
                3 -> {
                    holder.myItem.visibility=View.VISIBLE
                    holder.rlInput.visibility=View.GONE
                    holder.rlChoose.visibility=View.GONE
                    holder.myItem.setLeftText(bean.text)
                    holder.myItem.setRightText(bean.value)
                    // Each click builds a new picker whose range starts ten years before today's
                    // date.
                    holder.myItem.setOnClickListener {
                        Keyboard.hideSoftKeyboard(mContext,holder.itemView)
                        //弹出时间选择条
                        val calendar: Calendar = Calendar.getInstance()
                        val year: Int = calendar.get(Calendar.YEAR)
                        val month: Int = calendar.get(Calendar.MONTH)
                        val day: Int = calendar.get(Calendar.DATE)
                        val selectRang: Calendar = Calendar.getInstance()
                        selectRang.set(year - 10, month, day)
                        val endCalender: Calendar = Calendar.getInstance()
                        // Calendar is lenient by default, so overflowing fields roll over. A month
                        // index of 5 plus 10 gives 15, which becomes index 3 of the following
                        // year, and day + 30 likewise runs into a later month.
                        endCalender.set(year + 10, month + 10, day + 30)
                        // The listener formats the picked date as yyyy-MM-dd under Locale.US, so
                        // the digits do not follow the device locale. It then shows the date and
                        // stores it under the row's key; it does not touch isUpdate.
                        val builder = TimePickerBuilder(mContext, OnTimeSelectListener { date, v ->
                            val format: String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date)
                            holder.myItem.setRightText(format)
                            //每选择一次，更新视图后再更新保持的数据的值

                            myMap!![bean.name] = format
                            SpUtil.setMap("MY_MAP", myMap)
                        })
                        builder.setRangDate(selectRang, endCalender)
                                .setTitleText("时间日期选择")
                        val build = builder.build()
                        build.show()

                    }
                }
                //列表点击弹出
                4 -> {
                    // Same flow as type 1 through the shared popup, with cancel likewise storing
                    // an empty string.
                    val item = bean.items
                    holder.myItem.visibility = View.VISIBLE
                    holder.rlInput.visibility = View.GONE
                    holder.rlChoose.visibility = View.GONE
                    holder.myItem.setLeftText(bean.text)
                    holder.myItem.setRightText(bean.value)
                    holder.myItem.setOnClickListener {
                        Keyboard.hideSoftKeyboard(mContext, holder.itemView)
                        addCardName.text = bean.text

                        tvCancel.setOnClickListener{
                            holder.myItem.setRightText("请选择")
                            myMap!![bean.name] = ""
                            SpUtil.setMap("MY_MAP", myMap)
                            myPopWindow!!.dissmiss()
                        }
                        tvCommit.setOnClickListener{
                            SpUtil.putBoolean("isUpdate", true)
                            for (i in 0 until item!!.size) {
                                val layoutManager = popList.layoutManager
                                val rb_pop_item = layoutManager!!.findViewByPosition(i)
                                val rbItem = rb_pop_item?.findViewById<RadioButton>(R.id.rb_pop_item)
                                if (rbItem!=null){
                                    if (rbItem.isChecked) {
                                        holder.myItem.setRightText(rbItem.text.toString())

                                        myMap!![bean.name] = item[i].id
                                        SpUtil.setMap("MY_MAP", myMap)
                                        myPopWindow!!.dissmiss()
                                        break
                                    } else {
                                        rbItem.isChecked = false
                                    }
                                }

                            }

                        }

                        val layoutManager = LinearLayoutManager(mContext)
                        popList.layoutManager = layoutManager

                        val layoutParams = popList.layoutParams
                        val simpleItemDecoration = SimpleItemDecoration.getInstance(mContext)
                        popList.addItemDecoration(simpleItemDecoration)
                        if (item.size > 4) {
                            layoutParams.height = DensityUtil.dip2px(200f)
                        } else {
                            layoutParams.height = DensityUtil.dip2px(item.size * 50f)
                        }
                        popList.layoutParams = layoutParams

                        adapters = IMVisitorChooseListAdapter(mContext, item)
                        popList.adapter = adapters
                        adapters!!.notifyDataSetChanged()

                        myPopWindow = CustomPopWindow.PopupWindowBuilder(mContext)
                                .setView(contentView)
                                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                                .setFocusable(true)
                                .enableBackgroundDark(true)//弹出popWindow时，背景是否变暗
                                .setOutsideTouchable(true)
                                .create()
                                .showAtLocation(holder.myItem, Gravity.BOTTOM,0,0);
                    }
                }
                //卡片选择
                5 -> {

                    // Unlike the other popups, type 5 inflates its own content on every bind. The
                    // local names below shadow the shared fields, so the closures further down
                    // always act on this row's own view.
                    val view = LayoutInflater.from(mContext).inflate(R.layout.item_visitor_card_pop_card_choose, null)

                    val tvCancel = view.findViewById<TextView>(R.id.tv_card_cancel)
                    val tvCommit = view.findViewById<TextView>(R.id.tv_card_commit)
                    var addCardName = view.findViewById<TextView>(R.id.add_card_name)
                    var popList= view.findViewById<RecyclerView>(R.id.pop_list)

                    val item = bean.items
                    holder.rlInput.visibility = View.GONE
                    holder.rlChoose.visibility = View.VISIBLE
                    holder.myItem.visibility = View.GONE
                    holder.tvKey.text = bean.text
                    // A null or empty value gets the R.color.alpha background and a run of spaces
                    // as text. Any other value is shown over the card background image.
                    if (bean.value==null||bean.value!!.isEmpty()){
                        holder.tvValue.setBackgroundResource(R.color.alpha)
                        holder.tvValue.text="       "
                    }else{
                        holder.tvValue.setBackgroundResource(R.mipmap.icon_im_visitor_choose_card_bg)
                        holder.tvValue.text=bean.value
                    }

                    // Clicking the value text, not myItem, opens this popup, since myItem is
                    // hidden for this type.
                    holder.tvValue.setOnClickListener{
                        addCardName.text = bean.text
                        Keyboard.hideSoftKeyboard(mContext, holder.itemView)
                        tvCancel.setOnClickListener{
                            // Cancel empties the shown text and stores an empty string for the
                            // key.
                            holder.tvValue.text = ""
                            myMap!![bean.name] = ""
                            SpUtil.setMap("MY_MAP", myMap)
                            myPopWindow!!.dissmiss()
                        }
                        tvCommit.setOnClickListener {
                            // As in the list popups, the flag is set before any option is found.
                            SpUtil.putBoolean("isUpdate", true)
                            for (i in 0 until item!!.size) {
                                val layoutManager = popList.layoutManager
                                val rb_pop_item = layoutManager!!.findViewByPosition(i)
                                // as for types 1 and 6, an option that is not laid out is skipped
                                val rbItem: RadioButton = rb_pop_item?.findViewById(R.id.rb_pop_item) ?: continue
                                if (rbItem.isChecked) {
                                    holder.tvValue.text = rbItem.text
                                    holder.tvValue.setBackgroundResource(R.mipmap.icon_im_visitor_choose_card_bg)
                                    myMap!![bean.name] = item[i].id
                                    SpUtil.setMap("MY_MAP", myMap)
                                    myPopWindow!!.dissmiss()
                                    break
                                } else {
                                    rbItem.isChecked = false
                                }
                            }
                        }

                        // Options are laid out three per line in a vertical grid, without the
                        // height cap or divider the list popups get.
                        val layoutManager = GridLayoutManager(mContext,3)
                        layoutManager.orientation = LinearLayoutManager.VERTICAL
                        popList.layoutManager = layoutManager

                        adapter = IMVisitorChooseListAdapter(mContext, item)
                        popList.adapter = adapter

                        myPopWindow = CustomPopWindow.PopupWindowBuilder(mContext)
                                .setView(view)
                                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                                .setFocusable(true)
                                .enableBackgroundDark(true)//弹出popWindow时，背景是否变暗
                                .setOutsideTouchable(true)
                                .create()
                                .showAtLocation(holder.tvValue, Gravity.BOTTOM,0,0);
                    }

                }
                6 -> {

                    val item = bean.items
                    holder.myItem.visibility = View.VISIBLE
                    holder.rlInput.visibility = View.GONE
                    holder.rlChoose.visibility = View.GONE
                    holder.myItem.setLeftText(bean.text)
                    holder.myItem.setRightText(bean.value)

                    holder.myItem.setOnClickListener {
                        Keyboard.hideSoftKeyboard(mContext, holder.itemView)
                        addCardName.text = bean.text

                        // Unlike types 1 and 4, cancel only closes the popup, leaving the stored
                        // value and the shown label as they were.
                        tvCancel.setOnClickListener{
                            myPopWindow!!.dissmiss()
                        }
                        tvCommit.setOnClickListener{
                            SpUtil.putBoolean("isUpdate", true)
                            for (i in 0 until item!!.size) {
                                val layoutManager = popList.layoutManager
                                val rb_pop_item = layoutManager!!.findViewByPosition(i)
                                val rbItem = rb_pop_item?.findViewById<RadioButton>(R.id.rb_pop_item)
                                if (rbItem!=null){
                                    if (rbItem.isChecked) {
                                        holder.myItem.setRightText(rbItem.text.toString())

                                        myMap!![bean.name] = item[i].id
                                        SpUtil.setMap("MY_MAP", myMap)
                                        myPopWindow!!.dissmiss()
                                        break
                                    } else {
                                        rbItem.isChecked = false
                                    }
                                }
                            }
                        }

                        val layoutManager = LinearLayoutManager(mContext)
                        popList.layoutManager = layoutManager

                        val simpleItemDecoration = SimpleItemDecoration.getInstance(mContext)
                        popList.addItemDecoration(simpleItemDecoration)
                        val layoutParams = popList.layoutParams

                        if (item.size > 4) {
                            layoutParams.height = DensityUtil.dip2px(200f)
                        } else {
                            layoutParams.height = DensityUtil.dip2px(item.size * 50f)
                        }
                        popList.layoutParams = layoutParams

                        adapters = IMVisitorChooseListAdapter(mContext, item)
                        popList.adapter = adapters
                        adapters!!.notifyDataSetChanged()

                        myPopWindow = CustomPopWindow.PopupWindowBuilder(mContext)
                                .setView(contentView)
                                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                                .setFocusable(true)
                                .enableBackgroundDark(true)//弹出popWindow时，背景是否变暗
                                .setOutsideTouchable(true)
                                .create()
                                .showAtLocation(holder.myItem,Gravity.BOTTOM,0,0);
                    }
                }
                else -> {
                    // An unknown colType shows none of the three parts, leaving an empty row.
                    holder.myItem.visibility=View.GONE
                    holder.rlInput.visibility=View.GONE
                    holder.rlChoose.visibility=View.GONE
                }
            }

            // Tapping anywhere on the row only hides the soft keyboard.
            holder.itemView.setOnClickListener {
                //点击事件

                Keyboard.hideSoftKeyboard(mContext, holder.tvValue)
            }

            // A new watcher is made on every bind, even for rows whose input part is hidden. It
            // captures this bind's bean, so the key it writes matches the row the holder now
            // shows.
            holder.watcher = object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    myMap!![bean.name] = s.toString()
                    // Compares with the card's original value, so typing that value back sets
                    // isUpdate to false. The flag is a single one for all rows.
                    if (bean.value == s.toString()) {
                        SpUtil.putBoolean("isUpdate", false)
                    } else {
                        SpUtil.putBoolean("isUpdate", true)
                    }
                    SpUtil.setMap("MY_MAP", myMap)
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

            }
            // Attached only after the setText calls above, so the bind's own text does not trigger
            // it and only later edits reach it.
            holder.etValue.addTextChangedListener(holder.watcher)
        }

        // Runs on every bind, whatever the position.
        SpUtil.setCardData(cardBean)
    }

    override fun getItemCount(): Int {
        // A null list gives zero rows.
        return functionBeans?.size ?: 0
    }

    /**
     * Payload variant. The contents of the payloads are never read.
     */
    @RequiresApi(Build.VERSION_CODES.N)
    override fun onBindViewHolder(holder: MeViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)

        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        }
    }

    /**
     * Holds the three alternative parts of a row plus the watcher currently attached to etValue.
     * Keeping the watcher lets the next bind remove it.
     */
    class MeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var myItem: MySetItemView = itemView.findViewById(R.id.im_visitor_card)
        var rlInput: RelativeLayout = itemView.findViewById(R.id.rl_input)
        var rlChoose: RelativeLayout = itemView.findViewById(R.id.rl_choose)
        var etKey: TextView = itemView.findViewById(R.id.et_key)
        var etValue: EditText = itemView.findViewById(R.id.et_value)
        var tvKey: TextView = itemView.findViewById(R.id.tv_key)
        var tvValue: TextView = itemView.findViewById(R.id.tv_value)
        var watcher: TextWatcher? = null
    }

    /**
     * Stores the callback in onclickListen, replacing any earlier one.
     */
    internal fun setOnClickListen(onclickListen: OnclickListen) {
        this.onclickListen = onclickListen
    }

}
