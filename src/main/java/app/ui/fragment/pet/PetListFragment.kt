/*
 * Shows a pet list that can be switched between two pet types, pulled to refresh and paged with
 * load-more. The two tab rows, the refresh layout and the initial data load all set `page` and
 * `petType` and then call `loadPets`. `loadPets` runs one coroutine at a time, which is held in
 * `job`. Each result either replaces or extends `pets`, is given to the adapter, and sets whether
 * load-more is enabled. The view must exist before any load finishes, because every step looks its
 * widgets up again through `requireView()`.
 */
package app.ui.fragment.pet

import android.content.Intent
import android.graphics.Typeface
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.mh.wifi.stdwf.R
import com.petinfo.model.PetData
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.calrolix.ulpkdb.loebsidrp.PetDetailActivity

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import app.util.ext.loadAccount
import app.util.ext.performAction
import app.util.ext.prepareGroup
import app.network.ApiClient
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import app.ui.fragment.base.BaseFragment
import app.common.util.ClickHelper
import app.common.util.PetAdapter as SpUtils
import app.common.util.TitleBarHelper
import app.common.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter

class PetListFragment : BaseFragment(), OnRefreshListener, OnLoadMoreListener {
    /**
     * The one load in flight. A new load cancels it, and so does `onDestroyView`.
     */
    private var job: Job? = null;

    private var petAdapter: PetAdapter? = null
    /**
     * The 1-based page number sent with the next request. Tabs and refresh reset it to 1,
     * load-more and the follow-up fetch raise it, and a failed load lowers it.
     */
    private var page = 1
    private var pageSize = 10
    /**
     * The type sent to the server: 1 for the `ll_mm` tab and 0 for the `ll_gg` tab. The default of
     * 1 matches the tab that `initData` marks as selected.
     */
    private var petType: Int = 1
    /**
     * The list shown by the adapter. A first-page full load replaces it with the response list;
     * other loads rebuild it.
     */
    private var pets: MutableList<PetData> = ArrayList()
    override fun getLayoutId(): Int {
        return R.layout.fragment_pet_list
    }

    override fun initView() {
        // Raises the flag that the next `onResume` reads, so `prepareGroup` runs once after each
        // view creation.
        SpUtils.put("ispet_na",true)
        TitleBarHelper.fitTitleBar(requireActivity(), requireView().findViewById<LinearLayout>(R.id.ly_top_title))
        petAdapter = PetAdapter()
        view?.findViewById<RecyclerView>(R.id.rv_pet_list)?.adapter = petAdapter
        // Load-more starts off and stays off until a result's total shows that more pages exist.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setEnableLoadMore(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(this)
        ClickHelper.setOnClick(requireView().findViewById<LinearLayout>(R.id.ll_mm), object : ClickHelper.OnClickCallback {
            override fun onClick() {
                // Tapping the tab that is already selected does nothing, so its list is not
                // fetched again.
                if(requireView().findViewById<LinearLayout>(R.id.ll_mm).isSelected )return
                requireActivity().performAction {}
                // Both tabs are restyled as unselected first, then the tapped one is marked, so
                // exactly one tab looks selected.
                resetTabs()
                page =1
                petType =1
                loadPets(true)
                requireView().findViewById<TextView>(R.id.tv_mm)
                    .setTextColor(resources.getColor(R.color.white))

                requireView().findViewById<TextView>(R.id.tv_mm)
                    .setTypeface(null, Typeface.BOLD)
                requireView().findViewById<LinearLayout>(R.id.ll_mm).setBackgroundResource(R.drawable.bg_tab_selected)
                requireView().findViewById<LinearLayout>(R.id.ll_mm).isSelected =true

            }

        })
        ClickHelper.setOnClick(requireView().findViewById<LinearLayout>(R.id.ll_gg), object : ClickHelper.OnClickCallback {
            override fun onClick() {
                if(requireView().findViewById<LinearLayout>(R.id.ll_gg).isSelected )return
                requireActivity().performAction {}
                resetTabs()
                page =1
                // Same steps as the other tab, but this one asks for type 0.
                petType =0
                loadPets(true)
                requireView().findViewById<TextView>(R.id.tv_gg)
                    .setTextColor(resources.getColor(R.color.white))
                requireView().findViewById<TextView>(R.id.tv_gg)
                    .setTypeface(null, Typeface.BOLD)
                requireView().findViewById<LinearLayout>(R.id.ll_gg).setBackgroundResource(R.drawable.bg_tab_selected)
                requireView().findViewById<LinearLayout>(R.id.ll_gg).isSelected =true

            }
        })
        petAdapter!!.setOnItemClickListener { adapter, view, position -> onItemClick(adapter, view, position) }
    }

    /**
     * Starts again from page 1 with a full load, so the list is replaced rather than appended to.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        requireActivity().performAction {
            page = 1
            loadPets(true)
            refreshLayout.finishRefresh();
        }

    }
    /**
     * Runs the first load with the default type 1 and gives `ll_mm` the same selected styling a
     * tap would give it.
     */
    override fun initData()
    {
        loadPets(true);

        requireView().findViewById<TextView>(R.id.tv_mm)
            .setTextColor(resources.getColor(R.color.white))
        requireView().findViewById<TextView>(R.id.tv_mm)
            .setTypeface(null, Typeface.BOLD)
        requireView().findViewById<LinearLayout>(R.id.ll_mm).setBackgroundResource(R.drawable.bg_tab_selected)
        requireView().findViewById<LinearLayout>(R.id.ll_mm).isSelected =true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The load coroutine runs in its own Main-dispatcher scope and is not tied to the
        // lifecycle. Cancelling it here keeps it from reaching `requireView()` after the view is
        // gone.
        job?.cancel()
    }
    override fun onResume() {
        super.onResume()
        // Reads the flag raised in `initView` and clears it, so resumes after the first one skip
        // `prepareGroup`.
        if(SpUtils.getBoolean("ispet_na"))
        {
            SpUtils.put("ispet_na",false)
            requireActivity().prepareGroup(requireView().findViewById<FrameLayout>(R.id.fl_n_a))
        }

    }
    /**
     * Clears both the selection flag and the selected look of both tabs. Background 0 removes the
     * drawable.
     */
    private fun resetTabs() {
        requireView().findViewById<LinearLayout>(R.id.ll_mm).isSelected =false
        requireView().findViewById<LinearLayout>(R.id.ll_gg).isSelected =false

        requireView().findViewById<TextView>(R.id.tv_mm)
            .setTextColor(resources.getColor(R.color.text_secondary))
        requireView().findViewById<TextView>(R.id.tv_gg)
            .setTextColor(resources.getColor(R.color.text_secondary))
        requireView().findViewById<TextView>(R.id.tv_mm)
            .setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<TextView>(R.id.tv_gg)
            .setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<LinearLayout>(R.id.ll_mm).setBackgroundResource(0)
        requireView().findViewById<LinearLayout>(R.id.ll_gg).setBackgroundResource(0)

    }
    /**
     * With `againLoad` true and a first-page response, the list is replaced and page 2 is then
     * fetched with `againLoad` false. Page 2 is appended, and because `againLoad` is false it
     * triggers no further fetch.
     */
    fun loadPets(againLoad: Boolean) {
        requireActivity().loadAccount { keyWord ->
            // A new load cancels the one still waiting, so a late page of another type, or of the
            // list before a refresh, is never added to this list.
            job?.cancel()
            job =  CoroutineScope(Dispatchers.Main)
                .launch  {
                    try {
                        val api = ApiClient(3).create()
                        val response = api.queryPetList(keyWord,petType , page, pageSize)
                        // A nonzero status or a null result leaves the list as it was, and `page`
                        // keeps the value it was given for this request.
                        if (response.status == 0&&response.result!=null) {
                            if (response.result!!.page == 1&&againLoad) {
                                pets.clear()
                                pets = response.result!!.list as MutableList<PetData>
                                petAdapter!!.setList(pets)
                            } else {
                                pets.addAll(response.result!!.list)
                                // keep only the first pet of each name
                                val uniquePets = mutableListOf<PetData>()
                                val seenNames = mutableSetOf<String>()
                                for (petData in pets) {
                                    // `add` returns false for a name already in the set. For
                                    // example, Rex, Max, Rex becomes Rex, Max, and the earlier
                                    // entry wins.
                                    if (seenNames.add(petData.name)) {
                                        uniquePets.add(petData)
                                    }
                                }
                                pets = uniquePets
                                petAdapter!!.setList(pets)
                            }
                            // With `pageSize` 10 and `page` 2, a total of 15 gives 20 > 15, so
                            // load-more is turned off. A total of 20 gives 20 > 20, which is
                            // false, so it stays on.
                            if(pageSize*page>response.result!!.total){
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                    .setEnableLoadMore(false)
                            }else{
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                    .setEnableLoadMore(true)
                            }
                            // a full load also fetches the following page
                            if(againLoad)
                            {
                                page += 1;
                                loadPets(false)
                            }

                        }
                    } catch (e: Exception) {
                        // A failed page is shown and counted back, so the next load asks for it again;
                        // a load cancelled by a newer one ends quietly.
                        if (e is CancellationException) throw e
                        page -= 1
                        ToastUtils.show(e.toString())
                    }
                }
        }

    }
    /**
     * The position is checked against the adapter's current data, because that list can be
     * replaced between layout and tap.
     */
    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position:Int) {
        if(position<petAdapter!!.data.size)
        {
            requireActivity().performAction {
                // Only the pet's name is passed to the detail screen, as the "petName" extra.
                startActivity(Intent(requireActivity(), PetDetailActivity::class.java).putExtra("petName", petAdapter!!.data[position].name))
            }

        }
    }
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        requireActivity().performAction {
            // Moves on to the next page before loading. If the request fails, the catch block
            // steps `page` back.
            page += 1;
            loadPets(true)
            refreshLayout.finishLoadMore()
        }
    }

}
