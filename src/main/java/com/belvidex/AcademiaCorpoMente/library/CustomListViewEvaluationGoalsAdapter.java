/*
 * Supplies rows for a list of evaluation goals, each showing the member's current value, the goal
 * value and the goal name above a WebView chart. getView reuses rows through a ViewHolder stored
 * in the view tag, then builds a chart URL from the goal's idMetas, the member number passed to
 * the constructor and today's date, and loads that URL into the row's WebView. Links followed
 * inside the chart stay in the same WebView.
 */
package com.belvidex.AcademiaCorpoMente.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvidex.AcademiaCorpoMente.R;
import com.belvidex.AcademiaCorpoMente.VirtualGymPhysicalCondictionData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CustomListViewEvaluationGoalsAdapter extends BaseAdapter
{
	Context context;
	List<VirtualGymPhysicalCondictionData.EvaluationGoal> items;

	String numSocio;

	public CustomListViewEvaluationGoalsAdapter(Context context , List<VirtualGymPhysicalCondictionData.EvaluationGoal> items, String numSocio)
	{
		this.context = context;
		this.items = items;
		this.numSocio = numSocio;
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public VirtualGymPhysicalCondictionData.EvaluationGoal getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Row ids come from idMetas, so each goal keeps its id wherever it sits in the list.
		return items.get(position).idMetas;
	}

	public static class ViewHolder
	{
		TextView textViewAtual;
		TextView textViewMeta;
		TextView textViewNomeMeta;
		WebView webViewGraph;

		ViewHolder(View v)
		{
			textViewAtual = (TextView) v.findViewById(R.id.textViewAtual);                        // Atual
			textViewMeta = (TextView) v.findViewById(R.id.textViewMeta);
			textViewNomeMeta = (TextView) v.findViewById(R.id.textViewNomeMeta);
			webViewGraph = (WebView) v.findViewById(R.id.webViewGraph);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View getView(int i, View view, ViewGroup viewGroup)
	{
		VirtualGymPhysicalCondictionData.EvaluationGoal item = items.get(i);

		final ViewHolder vh;

		if (view == null)
		{
			// Inflating against the parent without attaching gives the row the parent's layout
			// params; the holder is stored as the tag so recycled rows skip the lookups.
			view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.evaluation_goals_graphs, viewGroup, false);
			vh = new ViewHolder(view);
			view.setTag(vh);
		} else
		{
			vh = (ViewHolder) view.getTag();
		}

		vh.textViewAtual.setText(item.valorAtualCliente);
		vh.textViewMeta.setText(item.valorMeta);
		vh.textViewNomeMeta.setText(item.nomeMeta);

		StringBuilder url = new StringBuilder();
		// For example, idMetas 12 and numSocio "345" add "fk_idMetas=12&fk_numSocio=345", with
		// dataLimite set to today as yyyy-MM-dd; Locale.US keeps those digits ASCII whatever the
		// device locale.
		url.append(ConstantsNew.BASE_URL_HTTP).append("charts/lineChart/indexGoalRealValueMobileNew.php?")
				.append("fk_idMetas=").append(item.idMetas)
				.append("&fk_numSocio=").append(numSocio)
				.append("&dataInicio=2015-10-01&dataLimite=")
				.append(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));

		Log.d("TESTE2", url.toString());
		vh.webViewGraph.getSettings().setPluginState(WebSettings.PluginState.ON);
		vh.webViewGraph.getSettings().setJavaScriptEnabled(true);
		// The wide viewport combined with overview mode loads the page zoomed out to fit the row's
		// width.
		vh.webViewGraph.getSettings().setLoadWithOverviewMode(true);
		vh.webViewGraph.getSettings().setUseWideViewPort(true);
		vh.webViewGraph.getSettings().setBuiltInZoomControls(true);
		vh.webViewGraph.setWebViewClient(new WebViewClient()
		{
			
			/**
			 * If you will not use this method url links are open in new browser
			 * not in webview
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				view.loadUrl(url);
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url)
			{
			}
		});
		
		// Runs on every getView call, so a recycled row reloads the chart for its new goal.
		vh.webViewGraph.loadUrl(url.toString());
		
		return view;
	}
}
