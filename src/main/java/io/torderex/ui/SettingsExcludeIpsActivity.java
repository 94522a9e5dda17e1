/*
 * Lists excluded IP addresses from the exclude-IP table and lets the user add new ones. onCreate
 * sets up the list, observes the DAO, clears the field error once the typed text looks like an IP,
 * and hands this activity to the keyboard-action, add-button and item-click handlers. addIp checks
 * the typed text against Patterns.IP_ADDRESS and against excludedIps, then inserts it on a
 * background thread. IpDiffCallback compares two IP lists for DiffUtil.
 */
package io.torderex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import app.vpn.support.ActionClickListener;
import app.vpn.support.ActivityCallback;
import app.vpn.support.AddIpTask;
import app.vpn.support.BaseActivity;
import app.vpn.support.EditorActionHandler;
import app.vpn.support.ExcludeIp;
import app.vpn.support.ExcludeIpDao;
import app.vpn.support.IpAdapter;
import app.vpn.support.IpDividerDecoration;
import app.vpn.support.KeyboardUtils;
import app.vpn.support.ResultHandler;
import app.vpn.support.SwitchClickListener;
import io.torderex.R;
import io.torderex.TordeRexApp;

import java.util.List;
import java.util.Objects;

public class SettingsExcludeIpsActivity extends BaseActivity {

    public static final int DEFAULT_FLAG;

    /**
     * Created in the constructor, before onCreate attaches it to the list.
     */
    public final IpAdapter adapter;
    public ExcludeIpDao viewModel;
    public TextInputLayout ipInputLayout;
    /**
     * While this is null, addIp skips the duplicate check entirely.
     */
    public List<ExcludeIp> excludedIps;

    static {
        DEFAULT_FLAG = 0;
    }

    public SettingsExcludeIpsActivity() {
        this.adapter = new IpAdapter();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_settings_exclude_ips);
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new SwitchClickListener(2, this));
        this.ipInputLayout = this.findViewById(R.id.ipTextField);
        RecyclerView recyclerItems = this.findViewById(R.id.recyclerItems);
        recyclerItems.setLayoutManager(new LinearLayoutManager(this));

        recyclerItems.addItemDecoration(new IpDividerDecoration(recyclerItems.getContext()));
        recyclerItems.setAdapter(this.adapter);

        this.viewModel = TordeRexApp.instance.database.excludeIpDao();
        this.viewModel.getAll().observe(this, new ActivityCallback(9, this));
        EditText ipEditText = this.ipInputLayout.getEditText();
        // getEditText returns null when the layout has no EditText child. requireNonNull then
        // fails here with a NullPointerException instead of later.
        Objects.requireNonNull(ipEditText);
        ipEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String typed = s.toString();
                // Typing only clears the error and never sets one, so invalid text keeps any
                // earlier error until addIp runs again.
                if (Patterns.IP_ADDRESS.matcher(typed).matches()) {
                    SettingsExcludeIpsActivity.this.ipInputLayout.setError(null);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        this.ipInputLayout.getEditText().setOnEditorActionListener(new EditorActionHandler(this));
        this.findViewById(R.id.addIpBtn).setOnClickListener(new ActionClickListener(2, this));
        this.adapter.onItemClickListener = new ResultHandler(8, this);
    }

    public final void addIp() {
        EditText ipEditText = this.ipInputLayout.getEditText();
        Objects.requireNonNull(ipEditText);
        String ip = ipEditText.getText().toString();
        // Duplicates are found by exact string equality with each stored ip.
        if (Patterns.IP_ADDRESS.matcher(ip).matches()) {
            if (this.excludedIps != null) {
                for (ExcludeIp data : this.excludedIps) {
                    if (data.ip.equals(ip)) {
                        String message = this.getString(R.string.excludeAlreadyExcluded);
                        // A duplicate keeps the typed text, shows the error, and puts focus and
                        // the keyboard back on the field so it can be edited.
                        this.ipInputLayout.setError(message);
                        EditText editText = this.ipInputLayout.getEditText();
                        Objects.requireNonNull(editText);
                        editText.requestFocus();
                        KeyboardUtils.showKeyboard(this, this.ipInputLayout.getEditText());
                        return;
                    }
                }
            }

            // The error and text are cleared before the insert thread starts, so the field is
            // ready for the next entry.
            this.ipInputLayout.setError(null);
            this.ipInputLayout.getEditText().setText("");
            (new Thread(new AddIpTask(this, 10, ip))).start();
            Intent data = new Intent();
            // The result is set once the insert has been started, not once it
            // finishes.
            this.setResult(RESULT_OK, data);
        } else {
            // Text that fails the pattern, an empty field included, gets the invalid-address
            // error.
            String message = this.getString(R.string.inputIpAddressErrorInvalid);
            this.ipInputLayout.setError(message);
            EditText editText = this.ipInputLayout.getEditText();
            Objects.requireNonNull(editText);
            editText.requestFocus();
            KeyboardUtils.showKeyboard(this, this.ipInputLayout.getEditText());
        }
    }

    /**
     * Diff rule for the IP list: rows are matched when their ids are equal, and a matched row is
     * unchanged when its IP strings are equal.
     */
    public static final class IpDiffCallback extends DiffUtil.Callback {
        public final List<ExcludeIp> oldList;
        public final List<ExcludeIp> newList;

        public IpDiffCallback(List<ExcludeIp> oldList, List<ExcludeIp> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public final int getOldListSize() {
            return this.oldList.size();
        }

        @Override
        public final int getNewListSize() {
            return this.newList.size();
        }

        @Override
        public final boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            ExcludeIp oldItem = this.oldList.get(oldItemPosition);
            ExcludeIp newItem = this.newList.get(newItemPosition);
            // Requires a non-null ip on the old item, or equals throws.
            return oldItem.ip.equals(newItem.ip);
        }

        @Override
        public final boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            ExcludeIp oldItem = this.oldList.get(oldItemPosition);
            ExcludeIp newItem = this.newList.get(newItemPosition);
            // Matching by id lets an IP edited in place show as a change to the same row rather
            // than a removal plus an insertion.
            return oldItem.id == newItem.id;
        }
    }
}
