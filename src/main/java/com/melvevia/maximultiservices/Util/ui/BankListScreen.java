package com.melvevia.maximultiservices.Util.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melvevia.maximultiservices.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Bank picker: lists the banks of res/raw/banks.csv by name. Tapping one returns it with result
 * code 4 (bankId, bankName, accVerification, shortCode) and finishes.
 */
public class BankListScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<String[]> banks = new ArrayList<>();
        List<String> names = new ArrayList<>();
        Scanner lines = new Scanner(getResources().openRawResource(R.raw.banks), "UTF-8");
        lines.nextLine(); // the header
        while (lines.hasNextLine()) {
            String[] bank = lines.nextLine().split(",", -1);
            if (bank.length == 4) {
                banks.add(bank);
                names.add(bank[1]);
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            String[] bank = banks.get(position);
            setResult(4, new Intent().putExtra("bankId", bank[0]).putExtra("bankName", bank[1])
                    .putExtra("accVerification", bank[2]).putExtra("shortCode", bank[3]));
            finish();
        });
        setContentView(list);
    }
}
