/*
 * Lists proposals as RecyclerView rows showing status, date, document number, subject, owner name
 * and a letter avatar, and reports row clicks. onCreateViewHolder inflates item_dem_proposal, and
 * ProposalViewHolder caches its views; onBindViewHolder fills them from the Proposal at that
 * position. The owner's name from getPersonel feeds the owner text, the avatar color and the
 * avatar letter.
 */
package app.adapters;

import adapter.ItemClickListener;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import valvotec.mepsanwflow.R;
import valvotec.model.Proposal;

/**
 * Teklif listesi için adapter.
 */

public class ProposalAdapter extends RecyclerView.Adapter<ProposalAdapter.ProposalViewHolder> {

    private List<Proposal> items;
    private ItemClickListener listener;
    private SimpleDateFormat dateFormat;

    public ProposalAdapter(List<Proposal> items, ItemClickListener listener) {
        this.items = items;
        this.listener = listener;
        // One formatter per adapter, reused on every bind, producing zero-padded day-month-year
        // text.
        this.dateFormat = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr"));
    }

    public Proposal getItem(int position) {
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(ProposalViewHolder holder, int position) {
        final Proposal proposal = getItem(position);

        holder.statusText.setText(proposal.getStatusDesc());
        // A null date clears the date view.
        if (proposal.getDate() != null) {
            holder.dateText.setText(dateFormat.format(proposal.getDate()));
        } else {
            holder.dateText.setText("");
        }
        holder.formNoText.setText(proposal.getDocumentNumber());
        holder.subjectText.setText(proposal.getSubject());
        // getPersonel must be non-null here and below, where its name drives the avatar.
        holder.ownerText.setText(proposal.getPersonel().getName());

        // The position is kept as the row tag and passed to the listener along with the Proposal
        // captured at bind.
        holder.parentLayout.setTag(position);
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener == null) {
                    return;
                }
                listener.onItemClick(view, proposal, (Integer) view.getTag());
            }
        });

        // Avatar harfi rengi
        GradientDrawable letterBackground = (GradientDrawable) holder.letterText.getBackground();
        // Each of the six hex digits is the code of a name character modulo 16, cycling through
        // the name: for Abc the codes 65, 98 and 99 give 1, 2 and 3, so the color is #123123. The
        // name must be non-empty, as i % size throws when size is zero.
        char[] personelNameChar = proposal.getPersonel().getName().toCharArray();
        String hexColor = "";
        int size = personelNameChar.length;

        for (int i = 0; i < 6; i++) {
            int personelChar = personelNameChar[i % size] % 16;
            switch (personelChar) {
                case 10:
                    hexColor += "A";
                    break;
                case 11:
                    hexColor += "B";
                    break;
                case 12:
                    hexColor += "C";
                    break;
                case 13:
                    hexColor += "D";
                    break;
                case 14:
                    hexColor += "E";
                    break;
                case 15:
                    hexColor += "F";
                    break;
                // Remainders 0 to 9 are appended as decimal digits, which read the same in hex.
                default:
                    hexColor += personelChar;
                    break;
            }
        }

        hexColor = "#" + hexColor;
        letterBackground.setColor(Color.parseColor(hexColor));
        // Unlike in PermissionApprovalAdapter, the letter is taken without trimming, so a leading
        // space shows as a blank avatar letter.
        holder.letterText.setText(proposal.getPersonel().getName().substring(0, 1));
    }

    @Override
    public ProposalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_dem_proposal, parent, false);
        return new ProposalViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Fields are package-private and filled once in the constructor.
     */
    public class ProposalViewHolder extends RecyclerView.ViewHolder {

        TextView statusText;
        TextView dateText;
        TextView formNoText;
        TextView subjectText;
        TextView ownerText;
        View parentLayout;
        TextView letterText;

        public ProposalViewHolder(View itemView) {
            super(itemView);

            statusText = itemView.findViewById(R.id.status);
            dateText = itemView.findViewById(R.id.date);
            formNoText = itemView.findViewById(R.id.formNo);
            subjectText = itemView.findViewById(R.id.subject);
            ownerText = itemView.findViewById(R.id.owner);
            parentLayout = itemView.findViewById(R.id.lyt_parent);
            letterText = itemView.findViewById(R.id.image_letter);
        }
    }
}
