// Stand-in for Elements (com.otaliastudios:elements, not served by any registry): only the members this app calls.
package com.otaliastudios.elements;

import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter: shows the elements of its sources, each laid out by the presenter that declares its element type,
 * and opens pages, one after another, when its pager asks.
 */
public class Adapter extends RecyclerView.Adapter<Presenter.Holder> {
    private final List<Page> pages = new ArrayList<>();
    private final List<Source<?>> sources = new ArrayList<>();
    private final List<Presenter<?>> presenters = new ArrayList<>();
    private final List<Element<?>> elements = new ArrayList<>();
    private Pager pager;

    public Adapter(Pager pager) {
        this.pager = pager;
        pager.adapter = this;
        pages.add(new Page(this, 0));
    }

    private Adapter(List<Source<?>> sources, List<Presenter<?>> presenters, Pager pager) {
        this.sources.addAll(sources);
        this.presenters.addAll(presenters);
        this.pager = pager;
        if (pager != null) pager.adapter = this;
        pages.add(new Page(this, 0));
        for (Source<?> source : sources) elements.addAll(source.getElements());
        for (Source<?> source : sources) source.attach(this);
    }

    /** Takes the sources' elements again (a source's data changed) and shows them. */
    void refresh() {
        elements.clear();
        for (Source<?> source : sources) elements.addAll(source.getElements());
        notifyDataSetChanged();
    }

    public static Builder builder(LifecycleOwner owner) {
        return new Builder(owner);
    }

    public int getPageCount() {
        return pages.size();
    }

    public void requestPage() {
        pages.add(new Page(this, pages.size()));
    }

    @Override
    public int getItemCount() {
        return elements.size();
    }

    @Override
    public int getItemViewType(int position) {
        return elements.get(position).getType();
    }

    private Presenter<?> presenterFor(int elementType) {
        for (Presenter<?> presenter : presenters) {
            if (presenter.getElementTypes().contains(elementType)) return presenter;
        }
        throw new IllegalStateException("No presenter for element type " + elementType);
    }

    @Override
    public Presenter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return presenterFor(viewType).createHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void onBindViewHolder(Presenter.Holder holder, int position) {
        Element element = elements.get(position);
        Presenter presenter = presenterFor(element.getType());
        Page page = pages.get(pages.size() - 1);
        presenter.onBind(page, holder, element);
        if (pager != null) pager.onElementBound(page, element, presenter, position, position);
    }

    /** Collects sources and presenters, then attaches the adapter to a RecyclerView. */
    public static final class Builder {
        private final List<Source<?>> sources = new ArrayList<>();
        private final List<Presenter<?>> presenters = new ArrayList<>();
        private Pager pager;

        public Builder(LifecycleOwner owner) {
        }

        public Builder(LifecycleOwner owner, int pageSizeHint) {
        }

        /** The constructor with Kotlin's default-argument mask, as the compiled callers use it. */
        public Builder(LifecycleOwner owner, int pageSizeHint, int defaults, Object marker) {
        }

        public Builder addSource(Source<?> source) {
            sources.add(source);
            return this;
        }

        public Builder addPresenter(Presenter<?> presenter) {
            presenters.add(presenter);
            return this;
        }

        public Builder setPager(Pager pager) {
            this.pager = pager;
            return this;
        }

        public Adapter into(RecyclerView recyclerView) {
            Adapter adapter = new Adapter(sources, presenters, pager);
            recyclerView.setAdapter(adapter);
            return adapter;
        }
    }

}
