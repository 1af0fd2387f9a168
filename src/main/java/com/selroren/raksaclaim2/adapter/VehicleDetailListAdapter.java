/*
 * Shows the rows of a policy detail screen in a RecyclerView. Each VehicleStorage item's
 * getViewType() picks one of two row kinds: 1 for an object detail form and 2 for a sum-insured
 * line. getItemViewType passes that value to onCreateViewHolder, which inflates the sum-insured
 * layout for 2 and, for 1, one of several detail layouts chosen by classKey. onBindViewHolder then
 * reads the same classKey to decide which getters fill which numbered EditText. classKey and
 * polisNumber are set once in the constructor, so the layout picked at creation and the field
 * mapping used at bind come from the same value.
 */
package com.selroren.raksaclaim2.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selroren.raksaclaim2.R;
import com.selroren.raksaclaim2.storage.VehicleStorage;

import java.util.List;

public class VehicleDetailListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The list is stored as given, not copied. Positions passed to getItemViewType,
     * onBindViewHolder and getItemCount index into it, so the caller must notify the adapter after
     * changing it.
     */
    private List<VehicleStorage> vehicleDataList;
    /**
     * Selects the detail layout and the field mapping. A null is replaced by an empty string the
     * first time a detail row is created, which leads to the default vehicle layout.
     */
    private String classKey;
    /**
     * Read only for ECCLS006 rows, where a case-insensitive substring match decides whether the
     * seventh field shows.
     */
    private String polisNumber;

    public VehicleDetailListAdapter(List<VehicleStorage> vehicleDataList, String classKey, String polisNumber) {
        this.vehicleDataList = vehicleDataList;
        this.classKey = classKey;
        this.polisNumber = polisNumber;
    }

    /**
     * Branches on the viewType that getItemViewType returned. The equalsIgnoreCase chains here
     * must match the ones in onBindViewHolder, because bind casts the holder and fills numbered
     * fields on the assumption that the layout picked here contains them.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Type 2 rows use one layout, whatever the classKey.
        if (viewType == 2) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_sum_insured_list, parent, false);

            return new VehicleDetailSumInsuredViewHolder(itemView);
        } else if (viewType == 1) {
            View itemView;

            // This replacement also covers onBindViewHolder, which compares classKey with no null
            // check: a type 1 holder is created before any type 1 row is bound, so classKey is
            // non-null by then.
            if (this.classKey == null) this.classKey = "";

            //   pake layout kendaraan ---------------------------------------------------------------------------------------------------
            if (this.classKey.equalsIgnoreCase("ECCLS001") || this.classKey.equalsIgnoreCase("ECCLS002")) {
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_vehicle_detail_list, parent, false);

            } else if (this.classKey.equalsIgnoreCase("ECCLS010") || this.classKey.equalsIgnoreCase("ECCLS008") || this.classKey.equalsIgnoreCase("ECCLS011") || this.classKey.equalsIgnoreCase("ECCLS009")) {
                // These four keys share one layout and, in bind, one six-field mapping.
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_vehicle_detail_list_sund_b, parent, false);
            }
            //   pake layout pa ---------------------------------------------------------------------------------------------------
            else if (this.classKey.equalsIgnoreCase("ECCLS006")) {
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_vehicle_detail_list_sund_pa, parent, false);
            }
            //   pake layout alat bera ---------------------------------------------------------------------------------------------------
            else if (this.classKey.equalsIgnoreCase("ECCLS003")) {
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_vehicle_detail_list_hvc, parent, false);
            }
            //   pake layout mi ---------------------------------------------------------------------------------------------------
            else if (this.classKey.equalsIgnoreCase("ECCLS007")) {
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_vehicle_detail_list_mi, parent, false);
            }
            //   pake layout fire  ---------------------------------------------------------------------------------------------------
            else if (this.classKey.equalsIgnoreCase("ECCLS004")) {
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_vehicle_detail_list_fire, parent, false);
            }
            //   pake layout cago  ---------------------------------------------------------------------------------------------------
            else if (this.classKey.equalsIgnoreCase("ECCLS005")) {
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_vehicle_detail_list_cargo, parent, false);
            } else {
                // Any other key, including the empty string that replaced a null, gets the vehicle
                // layout. onBindViewHolder has no branch for such keys, so these rows keep only
                // the layout's own content.
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_vehicle_detail_list, parent, false);
            }

            // Every detail layout uses this single holder class. It looks up all ten field ids and
            // two container ids, whichever of them the inflated layout has.
            return new VehicleDetailViewHolder(itemView);
        }

        return null;

    }

    /**
     * Fills the row at position. Holders are recycled, so any text or visibility a branch can
     * change must be set on every bind. That is why the ECCLS006 and sum-insured branches set
     * visibility in both outcomes.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        VehicleStorage vehData = this.vehicleDataList.get(position);

        // getViewType() is the same value getItemViewType reported for this position, so the cast
        // below matches the holder class built in onCreateViewHolder, as long as the list was not
        // changed without notifying.
        if (vehData.getViewType() == 1) {

            //   pake layout kendaraan ---------------------------------------------------------------------------------------------------
            if (this.classKey.equalsIgnoreCase("ECCLS001") || this.classKey.equalsIgnoreCase("ECCLS002")) {

                final VehicleDetailViewHolder vehicleDetailViewHolder = (VehicleDetailViewHolder) holder;

                vehicleDetailViewHolder.etPolicyDetail1.setText(vehData.getUnitNo());
                vehicleDetailViewHolder.etPolicyDetail2.setText(vehData.getVehRegistrationNumber());
                // Joins three values with " / ", so "A", "B", "C" gives "A / B / C". Java string
                // concatenation turns a null getter result into the text "null".
                vehicleDetailViewHolder.etPolicyDetail3.setText(
                        vehData.getVehManufacturer() + " / " +
                                vehData.getVehType() + " / " +
                                vehData.getModel());
                vehicleDetailViewHolder.etPolicyDetail4.setText(vehData.getVehNo());
                vehicleDetailViewHolder.etPolicyDetail5.setText(vehData.getEngineNo());
                vehicleDetailViewHolder.etPolicyDetail6.setText(vehData.getYearProd());
                vehicleDetailViewHolder.etPolicyDetail7.setText(vehData.getColor());

                //   pake layout sund b ---------------------------------------------------------------------------------------------------
            } else if (this.classKey.equalsIgnoreCase("ECCLS010") || this.classKey.equalsIgnoreCase("ECCLS008") || this.classKey.equalsIgnoreCase("ECCLS011") || this.classKey.equalsIgnoreCase("ECCLS009")) {

                final VehicleDetailViewHolder vehicleDetailViewHolder = (VehicleDetailViewHolder) holder;

                vehicleDetailViewHolder.etPolicyDetail1.setText(vehData.getUnitNo());
                vehicleDetailViewHolder.etPolicyDetail2.setText(vehData.getUnitInfoName());
                vehicleDetailViewHolder.etPolicyDetail3.setText(vehData.getUnitInfoKodePos());
                vehicleDetailViewHolder.etPolicyDetail4.setText(vehData.getUnitInfoCatatan());
                vehicleDetailViewHolder.etPolicyDetail5.setText(vehData.getUnitInfoOkupasi());
                vehicleDetailViewHolder.etPolicyDetail6.setText(vehData.getUnitInfoBatas());
                //   pake layout sund pa ---------------------------------------------------------------------------------------------------
            } else if (this.classKey.equalsIgnoreCase("ECCLS006")) {

                // The partner section hides when the partner name is null or only whitespace. For
                // example "  " trims to "" and hides it, while "B" shows it. The partner fields
                // below are filled either way.
                if (vehData.getUnitInfoPartnerName() == null || (vehData.getUnitInfoPartnerName() != null && vehData.getUnitInfoPartnerName().trim().equalsIgnoreCase(""))) {
                    ((VehicleDetailViewHolder) holder).policyDetailPartnerDataLayout.setVisibility(View.GONE);
                } else
                    ((VehicleDetailViewHolder) holder).policyDetailPartnerDataLayout.setVisibility(View.VISIBLE);

                final VehicleDetailViewHolder vehicleDetailViewHolder = (VehicleDetailViewHolder) holder;

                vehicleDetailViewHolder.etPolicyDetail1.setText(vehData.getUnitNo());
                vehicleDetailViewHolder.etPolicyDetail2.setText(vehData.getUnitInfoName());
                vehicleDetailViewHolder.etPolicyDetail3.setText(vehData.getUnitInfoJenisKelamin());
                vehicleDetailViewHolder.etPolicyDetail4.setText(vehData.getUnitInfoTanggalLahir());
                vehicleDetailViewHolder.etPolicyDetail5.setText(vehData.getUnitInfoNoKTPSIM());
                vehicleDetailViewHolder.etPolicyDetail6.setText(vehData.getUnitInfoJabatan());


                // Lower-cases polisNumber and shows the seventh field when it contains any of hp,
                // hsi, hsg, hsc or hsf; a number holding "HSG" matches after lowering. Otherwise
                // the field's container is hidden, and its text stays as the last bind left it.
                if (polisNumber.toLowerCase().contains("hp") || polisNumber.toLowerCase().contains("hsi") || polisNumber.toLowerCase().contains("hsg") || polisNumber.toLowerCase().contains("hsc") || polisNumber.toLowerCase().contains("hsf")) {
                    vehicleDetailViewHolder.etPolicyDetailLayout7.setVisibility(View.VISIBLE);
                    vehicleDetailViewHolder.etPolicyDetail7.setText(vehData.getUnitInfoTanggalBerlaku());

                } else {
                    vehicleDetailViewHolder.etPolicyDetailLayout7.setVisibility(View.GONE);
                }

                vehicleDetailViewHolder.etPolicyDetail8.setText(vehData.getUnitInfoPartnerName());
                vehicleDetailViewHolder.etPolicyDetail9.setText(vehData.getUnitInfoPartnerBirthDate());
                vehicleDetailViewHolder.etPolicyDetail10.setText(vehData.getUnitInfoPartnerKTPSIM());


                //   pake layout alat bera ---------------------------------------------------------------------------------------------------
            } else if (this.classKey.equalsIgnoreCase("ECCLS003")) {

                final VehicleDetailViewHolder vehicleDetailViewHolder = (VehicleDetailViewHolder) holder;

                vehicleDetailViewHolder.etPolicyDetail1.setText(vehData.getUnitNo());
                vehicleDetailViewHolder.etPolicyDetail2.setText(vehData.getUnitInfoNamaAlatBerat());
                vehicleDetailViewHolder.etPolicyDetail3.setText(vehData.getVehNo());
                vehicleDetailViewHolder.etPolicyDetail4.setText(vehData.getEngineNo());
                vehicleDetailViewHolder.etPolicyDetail5.setText(vehData.getYearProd());
                vehicleDetailViewHolder.etPolicyDetail6.setText(vehData.getUnitInfoLokasiResiko());
                //   pake layout MI ---------------------------------------------------------------------------------------------------
            } else if (this.classKey.equalsIgnoreCase("ECCLS007")) {

                // MI rows fill fields one to five, and the fire and cargo branches below fill one
                // to four. Any other field in those layouts keeps its layout content or the text
                // from an earlier bind of the same holder.
                final VehicleDetailViewHolder vehicleDetailViewHolder = (VehicleDetailViewHolder) holder;

                vehicleDetailViewHolder.etPolicyDetail1.setText(vehData.getUnitNo());
                vehicleDetailViewHolder.etPolicyDetail2.setText(vehData.getUnitInfoDeskripsiBatasKewajiban());
                vehicleDetailViewHolder.etPolicyDetail3.setText(vehData.getUnitInfoKeadaanSituasi());
                vehicleDetailViewHolder.etPolicyDetail4.setText(vehData.getUnitInfoKondisiJaminan());
                vehicleDetailViewHolder.etPolicyDetail5.setText(vehData.getUnitInfoCatatan());
                //   pake layout fire ---------------------------------------------------------------------------------------------------
            } else if (this.classKey.equalsIgnoreCase("ECCLS004")) {

                final VehicleDetailViewHolder vehicleDetailViewHolder = (VehicleDetailViewHolder) holder;

                vehicleDetailViewHolder.etPolicyDetail1.setText(vehData.getUnitNo());
                vehicleDetailViewHolder.etPolicyDetail2.setText(vehData.getUnitInfoLokasiResiko());
                vehicleDetailViewHolder.etPolicyDetail3.setText(vehData.getUnitInfoOkupasi());
                vehicleDetailViewHolder.etPolicyDetail4.setText(vehData.getUnitInfoKelasKonstruksi());

                //   pake layout cargo ---------------------------------------------------------------------------------------------------
            } else if (this.classKey.equalsIgnoreCase("ECCLS005")) {

                final VehicleDetailViewHolder vehicleDetailViewHolder = (VehicleDetailViewHolder) holder;

                vehicleDetailViewHolder.etPolicyDetail1.setText(vehData.getUnitNo());
                vehicleDetailViewHolder.etPolicyDetail2.setText(vehData.getUnitInfoNamaKapal());
                vehicleDetailViewHolder.etPolicyDetail3.setText(vehData.getUnitInfoTanggalBerlayar());
                vehicleDetailViewHolder.etPolicyDetail4.setText(vehData.getUnitInfoRute());

            }

        } else if (vehData.getViewType() == 2) {

            // All three texts are set on every sum-insured row. The visibility and margin block
            // below then decides which of them shows.
            final VehicleDetailSumInsuredViewHolder vehicleDetailSumInsuredViewHolder = (VehicleDetailSumInsuredViewHolder) holder;

            vehicleDetailSumInsuredViewHolder.tvType.setText(vehData.getInsuredType());
            vehicleDetailSumInsuredViewHolder.tvAmount.setText(vehData.getInsuredAmount());
            vehicleDetailSumInsuredViewHolder.tvYear.setText(vehData.getInsuredYear());


            // Four debug lines per bound sum-insured row, under the ADAPTER tag.
            Log.d("ADAPTER", "Pos: "+position+", year: "+vehData.getInsuredYear());
            Log.d("ADAPTER", "Pos: "+position+", amount: "+vehData.getInsuredAmount());
            Log.d("ADAPTER", "Pos: "+position+", type: "+vehData.getInsuredType());
            Log.d("ADAPTER", "Pos: "+position+", show title: "+vehData.isShowTitle());

            // There are three row shapes. A title row shows the title and year with a top margin
            // of 40. A row with an empty year shows type and amount only and keeps the layout's
            // own margins. A row with a year shows the year only, with a top margin of 8.
            if (vehData.isShowTitle()) {
                // Every visibility is set explicitly, because a recycled holder may last have
                // shown a type-and-amount row or a year-only row.
                vehicleDetailSumInsuredViewHolder.tvTitle.setVisibility(View.VISIBLE);
                vehicleDetailSumInsuredViewHolder.tvType.setVisibility(View.GONE);
                vehicleDetailSumInsuredViewHolder.tvAmount.setVisibility(View.GONE);
                vehicleDetailSumInsuredViewHolder.tvYear.setVisibility(View.VISIBLE);
                // MarginLayoutParams.setMargins takes pixels, so 40 here and 8 below are raw pixel
                // values, not density-independent units.
                setMargins(vehicleDetailSumInsuredViewHolder.rlTextHolder, 0, 40, 0, 0);
            } else {
                // getInsuredYear() must be non-null on rows without a title, since isEmpty() is
                // called on it directly.
                if (vehData.getInsuredYear().isEmpty()) {
                    vehicleDetailSumInsuredViewHolder.tvTitle.setVisibility(View.GONE);
                    vehicleDetailSumInsuredViewHolder.tvYear.setVisibility(View.GONE);
                    vehicleDetailSumInsuredViewHolder.tvType.setVisibility(View.VISIBLE);
                    vehicleDetailSumInsuredViewHolder.tvAmount.setVisibility(View.VISIBLE);
                    // Restores the margins recorded when this holder was created. This undoes a 40
                    // or 8 top margin left by an earlier bind of the same recycled holder.
                    setMargins(vehicleDetailSumInsuredViewHolder.rlTextHolder,
                            vehicleDetailSumInsuredViewHolder.defaultLeftMargin,
                            vehicleDetailSumInsuredViewHolder.defaultTopMargin,
                            vehicleDetailSumInsuredViewHolder.defaultRightMargin,
                            vehicleDetailSumInsuredViewHolder.defaultBottomMargin);
                } else {
                    vehicleDetailSumInsuredViewHolder.tvTitle.setVisibility(View.GONE);
                    vehicleDetailSumInsuredViewHolder.tvYear.setVisibility(View.VISIBLE);
                    vehicleDetailSumInsuredViewHolder.tvType.setVisibility(View.GONE);
                    vehicleDetailSumInsuredViewHolder.tvAmount.setVisibility(View.GONE);
                    // Year-only rows get 8 pixels above them and zero on the other sides.
                    setMargins(vehicleDetailSumInsuredViewHolder.rlTextHolder, 0, 8, 0, 0);
                }
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        // The items alone decide each position's holder class; the same getter is read again in
        // onBindViewHolder.
        return this.vehicleDataList.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        // Counts detail and sum-insured rows alike.
        return this.vehicleDataList.size();
    }

    // --------------------------------USER DEFINED METHODS

    private void setMargins(View view, int left, int top, int right, int bottom) {
        // Changes the margins only when the view's layout params support margins; otherwise it
        // does nothing. requestLayout is needed because editing the params object in place does
        // not by itself trigger a new layout pass.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * A single holder serves every detail layout. findViewById returns null for an id the inflated
     * layout lacks, so each bind branch depends on its layout having just the fields that branch
     * touches.
     */
    public class VehicleDetailViewHolder extends RecyclerView.ViewHolder {

        EditText etPolicyDetail1, etPolicyDetail2, etPolicyDetail3, etPolicyDetail4,
                etPolicyDetail5, etPolicyDetail6, etPolicyDetail7, etPolicyDetail8, etPolicyDetail9,
                etPolicyDetail10;
        /**
         * Containers whose visibility only the ECCLS006 branch changes.
         */
        View policyDetailPartnerDataLayout, etPolicyDetailLayout7;

        VehicleDetailViewHolder(View itemView) {
            super(itemView);

            etPolicyDetail1 = itemView.findViewById(R.id.etPolicyDetail1);
            etPolicyDetail2 = itemView.findViewById(R.id.etPolicyDetail2);
            etPolicyDetail3 = itemView.findViewById(R.id.etPolicyDetail3);
            etPolicyDetail4 = itemView.findViewById(R.id.etPolicyDetail4);
            etPolicyDetail5 = itemView.findViewById(R.id.etPolicyDetail5);
            etPolicyDetail6 = itemView.findViewById(R.id.etPolicyDetail6);

            etPolicyDetail7 = itemView.findViewById(R.id.etPolicyDetail7);
            etPolicyDetail8 = itemView.findViewById(R.id.etPolicyDetail8);
            etPolicyDetail9 = itemView.findViewById(R.id.etPolicyDetail9);
            etPolicyDetail10 = itemView.findViewById(R.id.etPolicyDetail10);
            policyDetailPartnerDataLayout = itemView.findViewById(R.id.policyDetailPartnerDataLayout);
            etPolicyDetailLayout7 = itemView.findViewById(R.id.etPolicyDetailLayout7);
        }
    }

    /**
     * Holder for sum-insured rows. It also records rlTextHolder's margins as first inflated, so
     * onBindViewHolder can restore them.
     */
    private class VehicleDetailSumInsuredViewHolder extends RecyclerView.ViewHolder{

        private TextView tvTitle, tvType, tvAmount, tvYear;
        private RelativeLayout rlTextHolder;
        private int defaultLeftMargin, defaultTopMargin, defaultRightMargin, defaultBottomMargin;

        VehicleDetailSumInsuredViewHolder(View itemView) {
            super(itemView);

            tvType = itemView.findViewById(R.id.tvInsuredListType);
            tvYear = itemView.findViewById(R.id.tvInsuredListYear);
            tvAmount = itemView.findViewById(R.id.tvInsuredListAmount);
            tvTitle = itemView.findViewById(R.id.tvInsuredListTitle);
            rlTextHolder = itemView.findViewById(R.id.rlItemInsuredListTextHolder);
            // These are read before any bind has called setMargins on this view, so they are the
            // layout's own margins. If the params carry no margins, all four defaults stay 0.
            if (rlTextHolder.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) rlTextHolder.getLayoutParams();
                defaultLeftMargin = p.leftMargin;
                defaultTopMargin = p.topMargin;
                defaultRightMargin = p.rightMargin;
                defaultBottomMargin = p.bottomMargin;
            }

        }


    }

}
