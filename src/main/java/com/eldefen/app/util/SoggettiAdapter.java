/*
 * Feeds a sticky-header list from one list of people. setPeople splits them by isp into two lists
 * that it clears and reuses. It also rebuilds sections from the non-empty ones, and every count
 * and binding method indexes sections. The header label is chosen by comparing a section by
 * identity with presenti. The row layout and header layout are each inflated from the stored
 * context.
 */
package com.eldefen.app.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldefen.app.R;
import com.eldefen.app.classes.Soggetto;
import com.eldefen.app.classes.Stamps;

import org.zakariya.stickyheaders.SectioningAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * People of the chosen units in two sections, present first (isp) then absent, each under a header
 * with its count; a section without people is left out. Each row shows the person, the unit and the
 * day's clockings in order. Built in a field initializer of its activity, so the context is only
 * stored here and read when rows are made.
 */
public class SoggettiAdapter extends SectioningAdapter {

    private final Context context;
    private final List<Soggetto> presenti = new ArrayList<>();
    private final List<Soggetto> assenti = new ArrayList<>();
    /**
     * Holds the presenti and assenti list objects themselves, 0 to 2 of them, and never copies.
     */
    private final List<List<Soggetto>> sections = new ArrayList<>();

    public SoggettiAdapter(Context context) {
        this.context = context;
    }

    /** Replaces the people; the caller then calls notifyDataSetChanged. */
    public void setPeople(List<Soggetto> people) {
        // All three are cleared and refilled rather than replaced, so the identity test in the
        // header binding stays valid after each call.
        presenti.clear();
        assenti.clear();
        sections.clear();
        // A null list behaves like an empty one: no sections, so nothing is shown.
        if (people != null) {
            for (Soggetto s : people) {
                (s.isp ? presenti : assenti).add(s);
            }
        }
        // Example: 3 present and 0 absent give sections [presenti], one section whose header
        // counts 3. With 0 present, sections[0] is assenti.
        if (!presenti.isEmpty()) sections.add(presenti);
        if (!assenti.isEmpty()) sections.add(assenti);
    }

    static class HeaderHolder extends SectioningAdapter.HeaderViewHolder {
        final TextView title;

        HeaderHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.presenti_section_title);
        }
    }

    static class ItemHolder extends SectioningAdapter.ItemViewHolder {
        final ImageView stato;
        final TextView nome, unita, timbrature;

        ItemHolder(View itemView) {
            super(itemView);
            stato = (ImageView) itemView.findViewById(R.id.presenti_stato);
            nome = (TextView) itemView.findViewById(R.id.presenti_nome);
            unita = (TextView) itemView.findViewById(R.id.presenti_unita);
            timbrature = (TextView) itemView.findViewById(R.id.presenti_timbrature);
        }
    }

    @Override
    public int getNumberOfSections() {
        return sections.size();
    }

    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {
        return sections.get(sectionIndex).size();
    }

    @Override
    public boolean doesSectionHaveHeader(int sectionIndex) {
        // Every section gets a header, so the two-section case shows two headers.
        return true;
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerUserType) {
        // Header and item types are ignored; a single layout serves each kind.
        return new HeaderHolder(LayoutInflater.from(context).inflate(R.layout.section_presenti_assenti, parent, false));
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemUserType) {
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.row_presenti_assenti, parent, false));
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int sectionIndex, int headerUserType) {
        List<Soggetto> section = sections.get(sectionIndex);
        // Uses == rather than equals, so two lists with equal content are still told apart. The
        // size fills the count in the chosen string.
        int label = section == presenti ? R.string.infomap_presenti_sezione_presenti : R.string.infomap_presenti_sezione_assenti;
        ((HeaderHolder) viewHolder).title.setText(context.getString(label, section.size()));
    }

    @Override
    public void onBindItemViewHolder(ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemUserType) {
        ItemHolder h = (ItemHolder) viewHolder;
        Soggetto s = sections.get(sectionIndex).get(itemIndex);
        h.stato.setImageResource(s.isp ? R.drawable.presenti_presente : R.drawable.presenti_assente);
        // Joins the fields con and no with one space.
        h.nome.setText(s.con + " " + s.no);
        h.unita.setText(s.et);
        StringBuilder stamps = new StringBuilder();
        if (s.getStamps() != null) {
            for (Stamps t : s.getStamps()) {
                // Clockings are separated by three spaces; two stamps give "v1 m1   v2 m2".
                if (stamps.length() > 0) stamps.append("   ");
                stamps.append(t.v).append(' ').append(t.m);
            }
        }
        // A null or empty stamp list shows the no-clockings text instead of an empty line.
        h.timbrature.setText(stamps.length() > 0 ? stamps.toString() : context.getString(R.string.infomap_presenti_nessuna_timbratura));
        // The text colour follows presence, like the icon above.
        h.timbrature.setTextColor(context.getResources().getColor(s.isp ? R.color.presenti_presente : R.color.presenti_assente));
    }
}
