package com.sellario.easyliao.view.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hjq.bar.TitleBar;
import com.sellario.easyliao.R;
import com.sellario.easyliao.base.BaseActivity;
import com.sellario.easyliao.msg.activity.IMCardActivity;
import com.sellario.easyliao.view.contact.adapter.ContactAdapter;
import com.sellario.easyliao.view.contact.cn.CNPinyin;
import com.sellario.easyliao.view.contact.search.Contact;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Searches the card book: as the user types, shows the cards whose name contains the text or whose
 * pinyin (full or initials) starts with it; a card opens IMCardActivity.
 */
public class SearchActivity extends BaseActivity implements ContactAdapter.OnItemClickListener {

    private static final String TAG = "SearchActivity";
    private static final String EXTRA_CONTACTS = "CONTACTS";

    private ArrayList<CNPinyin<Contact>> contacts = new ArrayList<>();
    private final ArrayList<CNPinyin<Contact>> results = new ArrayList<>();
    private ContactAdapter adapter;
    private TextView tvEmpty;

    public static void lanuch(Activity activity, ArrayList<CNPinyin<Contact>> contacts) {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra(EXTRA_CONTACTS, contacts);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contact_search;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initView() {
        Object extra = getIntent().getSerializableExtra(EXTRA_CONTACTS);
        if (extra instanceof ArrayList) {
            contacts = (ArrayList<CNPinyin<Contact>>) extra;
        }
        TitleBar titleBar = findViewById(R.id.search_title);
        titleBar.setTitle(getString(R.string.card_book_search));
        titleBar.getLeftView().setOnClickListener(v -> finish());
        tvEmpty = findViewById(R.id.tv_search_empty);
        RecyclerView list = findViewById(R.id.search_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ContactAdapter(results);
        adapter.setOnItemClickListener(this);
        list.setAdapter(adapter);
        EditText input = findViewById(R.id.et_search);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    private void search(String text) {
        results.clear();
        String key = text.trim().toLowerCase(Locale.ROOT);
        if (!key.isEmpty()) {
            for (CNPinyin<Contact> item : contacts) {
                if (matches(item, key)) {
                    results.add(item);
                }
            }
        }
        adapter.notifyDataSetChanged();
        tvEmpty.setVisibility(!key.isEmpty() && results.isEmpty() ? View.VISIBLE : View.GONE);
    }

    static boolean matches(CNPinyin<Contact> item, String key) {
        String name = item.data.getName();
        if (name != null && name.toLowerCase(Locale.ROOT).contains(key)) {
            return true;
        }
        return item.pinyin.startsWith(key) || initials(item.data.getName()).startsWith(key);
    }

    private static String initials(String name) {
        StringBuilder out = new StringBuilder();
        if (name != null) {
            for (char c : name.toCharArray()) {
                String pinyin = com.sellario.easyliao.view.contact.cn.CNPinyinFactory.toPinyin(String.valueOf(c));
                if (!pinyin.isEmpty()) {
                    out.append(pinyin.charAt(0));
                }
            }
        }
        return out.toString();
    }

    @Override
    public void onItemClick(View view, Contact contact) {
        if (contact != null) {
            IMCardActivity.Companion.skipTo(this, contact, true);
        }
    }

    @Override
    public String getTAG() {
        return TAG;
    }
}
