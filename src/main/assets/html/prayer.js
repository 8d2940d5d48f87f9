// Shared script of the five prayer pages: the functions that PrayerFragment calls.
function $(id){return document.getElementById(id)}
// {background, functionPanel, text:{key:colour}, highlight:{text, background}} -> CSS variables
function applyTheme(t){var s=document.documentElement.style,k;s.setProperty('--background',t.background);if(t.functionPanel)s.setProperty('--functionPanel',t.functionPanel);for(k in t.text)s.setProperty('--'+k,t.text[k]);for(k in t.highlight)s.setProperty('--hl-'+k,t.highlight[k])}
function setBold(b){document.body.style.fontWeight=b?'bold':'normal'}
function setFontSizeAdjust(n){document.body.style.fontSize=n+'px'}
var speed=45,continuous=false,timer=null,paused=false;
function setScrollSpeed(v){speed=v>0?v:1;if(timer)toggleAutoScroll(true)}
function setScrollContinuity(b){continuous=b}
function toggleAutoScroll(on){clearInterval(timer);timer=null;paused=false;if(on)timer=setInterval(function(){if(paused)return;var y=window.pageYOffset;window.scrollBy(0,1);if(window.pageYOffset==y)toggleAutoScroll(false)},4000/speed);$('scrollButton').textContent=on?'❚❚':'▶'}
document.addEventListener('touchstart',function(e){if(timer&&!$('panel').contains(e.target)){if(continuous)paused=true;else toggleAutoScroll(false)}});
document.addEventListener('touchend',function(){paused=false});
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
