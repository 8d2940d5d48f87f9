// Script of the five prayer pages: the functions that PrayerFragment calls.
// The fragment sends the switches before the prayer itself, so they are kept and applied on render.
var st={tedeum:true,opts:{},first:false,desc:false};
function changePrayerTitle(t){$('title').textContent=t}
// d = {title, description, eveningtype}
function changeDateInfo(d){$('daily').innerHTML=d.title||'';$('desc').innerHTML=d.description||''}
function toggleDateDescription(first,has){st.desc=first&&has;refresh()}
// As the first prayer of the day the hour opens with the invitatory, otherwise with its usual opening.
function changeInvitatory(first,fromOption){st.first=first;refresh()}
function toggleTedeum(b){st.tedeum=b;refresh()}
// o = {special: bool, ...}; a section with option "k" shows when o.k is true, with "!k" when it is not.
function adjustByDataOptions(o){st.opts=o||{};refresh()}
// p = {feast_type, tedeum, sections:[{key, title, content, option}]}; title and content are HTML.
function changePrayer(p){var h='';(p.sections||[]).forEach(function(s){h+='<section class="'+(s.key||'')+'"'+(s.option?' data-option="'+s.option+'"':'')+'>'+(s.title?'<h2>'+s.title+'</h2>':'')+(s.content||'')+'</section>'});$('content').innerHTML=h;document.scrollingElement.scrollTop=0;refresh()}
function changeNightPrayer(p){changePrayer(p)}
function autoChangeSelection(v){document.body.setAttribute('data-date',v)}
function show(sel,on){[].forEach.call(document.querySelectorAll(sel),function(e){e.classList.toggle('hidden',!on)})}
function refresh(){show('.tedeum',st.tedeum);show('.invitatory',st.first);show('.opening',!st.first);$('desc').classList.toggle('hidden',!st.desc);[].forEach.call(document.querySelectorAll('[data-option]'),function(e){var k=e.getAttribute('data-option'),n=k.charAt(0)=='!';e.classList.toggle('hidden',n==!!st.opts[k.replace('!','')])})}
